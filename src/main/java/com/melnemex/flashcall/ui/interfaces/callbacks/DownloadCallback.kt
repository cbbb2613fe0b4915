/*
 * Callback with a single update method that receives a CallScreenTheme.
 */
package com.melnemex.flashcall.ui.interfaces.callbacks

import com.melnemex.flashcall.content.CallScreenTheme

interface DownloadCallback {
    fun update(callScreenTheme: CallScreenTheme)

}
