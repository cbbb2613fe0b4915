/*
 * Starts a single screen-saver download and mirrors it into downloadScreenSaverLiveData. onCleared
 * stops all repository downloads.
 */
package com.melnemex.flashcall.ui.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.interfaces.callbacks.DownloadScreenSaverCallback

import javax.inject.Inject

class ScreenSaverInstallViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    var downloadScreenSaverLiveData: MutableLiveData<ScreenSaver> = MutableLiveData()

    fun download(screenSaver: ScreenSaver) {
        // Set synchronously, so observers see the item before the download begins. Later callback
        // updates arrive through postValue.
        downloadScreenSaverLiveData.value = screenSaver
        repository.downloadScreenSaver(screenSaver, object : DownloadScreenSaverCallback {
            override fun update(screenSaver: ScreenSaver) {
                downloadScreenSaverLiveData.postValue(screenSaver)
            }
        })
    }

    /**
     * No subscriptions are held here, so stopping downloads is the only cleanup.
     */
    override fun onCleared() {
        repository.stopAllDownload()
    }
}
