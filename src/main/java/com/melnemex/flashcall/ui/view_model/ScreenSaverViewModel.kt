/*
 * Serves one category of screen savers and manages their downloads. The category's list is fetched
 * once through getScreenSaversLiveData, and its status is reported with LOADING, LOADED and ERROR.
 * setDownload publishes the chosen item, then each update from the repository callback.
 * closeDownload and onCleared both stop repository downloads. onCleared also cancels the request
 * tagged with TAG and disposes the fetch.
 */
package com.melnemex.flashcall.ui.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.interfaces.callbacks.DownloadScreenSaverCallback

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ScreenSaverViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    private val TAG = ScreenSaverViewModel::class.java.simpleName

    private val compositeDisposable = CompositeDisposable()

    private var screenSaverLiveData: MutableLiveData<List<ScreenSaver>>? = null
    var statusLoadingLiveData: MutableLiveData<Int> = MutableLiveData()
    var downloadWallpaperLiveData: MutableLiveData<ScreenSaver> = MutableLiveData()

    companion object {
        // These status codes are 1000 to 1002, not the 0 to 2 used by the other view models.
        // Observers must compare against this class's constants.
        const val LOADING = 1000
        const val ERROR = 1001
        const val LOADED = 1002
    }

    /**
     * category only matters on the first call. A later call with another category returns the
     * cached list without fetching.
     */
    fun getScreenSaversLiveData(category: Int): MutableLiveData<List<ScreenSaver>> {
        if (screenSaverLiveData == null) {
            screenSaverLiveData = MutableLiveData()
            load(category)
        }
        return screenSaverLiveData!!
    }

    fun setDownload(screenSaver: ScreenSaver) {
        downloadWallpaperLiveData.value = screenSaver
        repository.downloadScreenSaver(screenSaver, object : DownloadScreenSaverCallback {
            override fun update(screenSaver: ScreenSaver) {
                downloadWallpaperLiveData.postValue(screenSaver)
            }
        })
    }

    /**
     * Delegates to stopAllDownload, which is the same call onCleared makes.
     */
    fun closeDownload() {
        repository.stopAllDownload()
    }

    /**
     * Precondition: getScreenSaversLiveData must have run first, because the success handler
     * dereferences the list field with !!.
     */
    fun load(category: Int) {
        statusLoadingLiveData.postValue(LOADING)
        val request = repository.getScreenSavers(category, TAG)
            .subscribe(
                { list ->
                    statusLoadingLiveData.postValue(LOADED)
                    screenSaverLiveData!!.postValue(list)
                },
                { statusLoadingLiveData.postValue(ERROR) }
            )
        compositeDisposable.add(request)
    }

    /**
     * The order is: stop downloads, cancel the tagged server request, then dispose the local
     * subscription.
     */
    override fun onCleared() {
        repository.stopAllDownload()
        repository.cancelServerRequest(TAG)
        compositeDisposable.dispose()
    }
}
