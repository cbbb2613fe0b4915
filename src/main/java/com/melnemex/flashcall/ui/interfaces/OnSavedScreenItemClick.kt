/*
 * Listener for saved screen items: taps pass the ScreenSaver, while edit-mode and selection events
 * pass nothing.
 */
package com.melnemex.flashcall.ui.interfaces

import com.melnemex.flashcall.content.ScreenSaver

interface OnSavedScreenItemClick {
    fun onSavedScreenItemClick(screenSaver: ScreenSaver)
    fun enableEditModeClick()
    fun onSavedScreenItemSelect()
}
