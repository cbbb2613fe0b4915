/*
 * Keeps the call-screen theme list and its loading status for the UI. The list is fetched from the
 * repository only on the first call to getCallScreenThemesLiveData. While it loads, the status
 * LiveData moves from LOADING to LOADED, or to ERROR if the fetch fails. download publishes the
 * chosen theme at once, then republishes each update the repository callback returns. onCleared
 * stops downloads, cancels the server request tagged with TAG and disposes the fetch subscription.
 */
package com.melnemex.flashcall.ui.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.interfaces.callbacks.DownloadCallback

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class CallThemeViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    /**
     * Passed with the fetch and again to cancelServerRequest, so onCleared can cancel that
     * request.
     */
    private val TAG = CallThemeViewModel::class.java.simpleName

    private val compositeDisposable = CompositeDisposable()

    /**
     * Stays null until the first getter call, and the success handler in load dereferences it with
     * !!.
     */
    private var callScreenThemesLiveData: MutableLiveData<List<CallScreenTheme>>? = null
    private var statusLoadingLiveData: MutableLiveData<Int> = MutableLiveData()
    var downloadCallScreenThemeLiveData: MutableLiveData<CallScreenTheme> = MutableLiveData()
    fun getStatusLoadingLiveData() = statusLoadingLiveData

    companion object {
        const val LOADING = 0
        const val ERROR = 1
        const val LOADED = 2
    }

    fun getCallScreenThemesLiveData(): MutableLiveData<List<CallScreenTheme>> {
        // Only the first call creates the LiveData and starts load. Later calls return the same
        // instance without fetching again.
        if (callScreenThemesLiveData == null) {
            callScreenThemesLiveData = MutableLiveData()
            load()
        }
        return callScreenThemesLiveData!!
    }

    fun download(callScreenTheme: CallScreenTheme) {
        // setValue must run on the main thread. The callback uses postValue because it may be
        // called from another thread.
        downloadCallScreenThemeLiveData.value = callScreenTheme
        repository.downloadCallScreenTheme(callScreenTheme, object : DownloadCallback {
            override fun update(callScreenTheme: CallScreenTheme) {
                downloadCallScreenThemeLiveData.postValue(callScreenTheme)
            }
        })
    }

    /**
     * Precondition: getCallScreenThemesLiveData must have run first. Otherwise the success
     * handler's !! on the list field throws.
     */
    fun load() {
        statusLoadingLiveData.postValue(LOADING)
        val request = repository.getLiveScreenThemes(TAG)
            .subscribe(
                { list ->
                    statusLoadingLiveData.postValue(LOADED)
                    callScreenThemesLiveData!!.postValue(list)
                },
                { statusLoadingLiveData.postValue(ERROR) }
            )
        // Tracked here so the dispose in onCleared ends the subscription.
        compositeDisposable.add(request)
    }

    override fun onCleared() {
        repository.stopAllDownload()
        repository.cancelServerRequest(TAG)
        compositeDisposable.dispose()
    }
}
