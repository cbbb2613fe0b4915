/*
 * Listener through which a screen saver list hands the tapped ScreenSaver to its host.
 */
package com.melnemex.flashcall.ui.interfaces

import com.melnemex.flashcall.content.ScreenSaver

interface OnScreenSaverItemClick {
    fun onScreenSaverItemClick(screenSaver: ScreenSaver)
}
