/*
 * Category entry that pairs a string-resource title with its number; equality compares both.
 */
package com.melnemex.flashcall.content

import androidx.annotation.StringRes

data class ScreenSaverCategory(
    @StringRes val titleResId: Int,
    val numberCategory: Int
)
