/*
 * Loads the user's contacts once, on first request, and reports the load's status through a
 * separate LiveData using LOADING, ERROR and LOADED. Theme changes for contacts go straight to the
 * repository. onCleared stops repository downloads and disposes the fetch.
 */
package com.melnemex.flashcall.ui.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melnemex.flashcall.content.ContactTheme
import com.melnemex.flashcall.content.UserContact
import com.melnemex.flashcall.repository.Repository

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class ContactsViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Null until getUserContactsLiveData first runs. load relies on it being set before any result
     * arrives.
     */
    private var userContactsLiveData: MutableLiveData<List<UserContact>>? = null
    var statusLoadingLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     * A failed load posts ERROR.
     */
    companion object {
        const val LOADING = 0
        const val ERROR = 1
        const val LOADED = 2
    }

    fun getUserContactsLiveData(): MutableLiveData<List<UserContact>> {
        // The first call creates the LiveData and then loads. Every later call returns the cached
        // instance.
        if (userContactsLiveData == null) {
            userContactsLiveData = MutableLiveData()
            load()
        }
        return userContactsLiveData!!
    }

    /**
     * Private, and only called after the field is assigned, so the !! in the success handler
     * cannot meet null.
     */
    private fun load() {
        statusLoadingLiveData.postValue(LOADING)
        val request = repository.getUserContacts()
            .subscribe(
                { list ->
                    statusLoadingLiveData.postValue(LOADED)
                    userContactsLiveData!!.postValue(list)
                },
                { throwable ->
                    statusLoadingLiveData.postValue(ERROR)
                }
            )
        compositeDisposable.add(request)
    }

    /**
     * Passes the list to the repository as is. No LiveData here is updated.
     */
    fun changeContactThemes(contactThemeList: List<ContactTheme>) {
        repository.changeContactTheme(contactThemeList)
    }

    override fun onCleared() {
        repository.stopAllDownload()
        compositeDisposable.dispose()
    }
}
