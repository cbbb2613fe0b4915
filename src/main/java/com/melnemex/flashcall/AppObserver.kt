/*
 * Tracks whether the app is in the foreground in static flags that ProcessLifecycleOwner events
 * update.
 */
package com.melnemex.flashcall

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AppObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        APP_IS_IN_FOREGROUND = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        APP_IS_IN_FOREGROUND = false
        // Every move to the background requests an interstitial; App clears this flag at startup.
        IS_NEED_SHOW_INTER = true
    }

    companion object {
        var APP_IS_IN_FOREGROUND = false
        var IS_NEED_SHOW_INTER = false
    }
}
