/*
 * Contact with an optional photo, a number, a theme name and a selection flag; generated equality
 * covers every constructor field, the bitmap too.
 */
package com.melnemex.flashcall.content

import android.graphics.Bitmap

data class UserContact(
        var id: String = "",
        var fullName: String = "Unknown",
        var bitmap: Bitmap? = null,
        var userNumber: String = "",
        var callTheme: String = "",
        var isCheck: Boolean = false
) {
    /**
     * Builds a contact from a number alone; id stays empty and the name stays Unknown.
     */
    constructor(number: String, isSelected: Boolean = false) : this(userNumber = number, isCheck = isSelected)
}
