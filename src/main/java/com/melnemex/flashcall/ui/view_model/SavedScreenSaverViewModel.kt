/*
 * Shows the favorite wallpapers from the repository, loaded once when wallpaperListLiveData is
 * first read. Load errors are swallowed, so the LiveData simply gets no value. removeScreenSavers
 * sends only the selected items to the repository. onCleared disposes the pending fetch.
 */
package com.melnemex.flashcall.ui.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.repository.Repository

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SavedScreenSaverViewModel @Inject constructor(private val repository: Repository) : ViewModel() {
    private val compositeDisposable = CompositeDisposable()
    private var screenSaversLiveData: MutableLiveData<List<ScreenSaver>>? = null

    /**
     * A custom getter, so every read runs the null check. Only the first read creates the LiveData
     * and starts load.
     */
    val wallpaperListLiveData: MutableLiveData<List<ScreenSaver>> get() {
        if (screenSaversLiveData == null) {
            screenSaversLiveData = MutableLiveData()
            load()
        }
        return screenSaversLiveData!!
    }

    private fun load() {
        val request = repository.getFavoriteWallpaperItems()
            .subscribe(
                { list ->
                    screenSaversLiveData!!.postValue(list)
                },
                { throwable ->
                    // errors are ignored
                }
            )
        compositeDisposable.add(request)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    /**
     * Example: three items with only the second selected leads to a one-item list. If none are
     * selected, an empty list is still passed to removeWallpaperList.
     */
    fun removeScreenSavers(screenSaverList: List<ScreenSaver>) {
        val list = mutableListOf<ScreenSaver>()
        for (screenSaver in screenSaverList) {
            if(screenSaver.isSelected) {
                list.add(screenSaver)
            }
        }
        repository.removeWallpaperList(list)
    }
}
