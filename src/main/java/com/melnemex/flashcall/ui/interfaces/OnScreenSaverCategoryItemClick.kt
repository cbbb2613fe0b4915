/*
 * Listener through which a category list hands the tapped ScreenSaverCategory to its host.
 */
package com.melnemex.flashcall.ui.interfaces

import com.melnemex.flashcall.content.ScreenSaverCategory

interface OnScreenSaverCategoryItemClick {
    fun onScreenSaverCategoryItemClick(screenSaverCategory: ScreenSaverCategory)
}
