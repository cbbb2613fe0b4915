/*
 * Lets a theme list pass the tapped CallScreenTheme to its host for download, opening or checkbox
 * handling.
 */
package com.melnemex.flashcall.ui.interfaces

import com.melnemex.flashcall.content.CallScreenTheme

interface OnCallScreenThemeItemClick {
    fun onDownloadCallScreenThemeClick(callScreenTheme: CallScreenTheme)
    fun onCallScreenThemeItemClick(callScreenTheme: CallScreenTheme)
    fun onCheckBoxClick(callScreenTheme: CallScreenTheme)
}
