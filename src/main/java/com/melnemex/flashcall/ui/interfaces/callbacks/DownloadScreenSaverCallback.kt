/*
 * Callback with a single update method that receives a ScreenSaver.
 */
package com.melnemex.flashcall.ui.interfaces.callbacks

import com.melnemex.flashcall.content.ScreenSaver

interface DownloadScreenSaverCallback {
    fun update(screenSaver: ScreenSaver)
}
