/*
 * Maps a contact id to a theme; themeId starts at -1 until it is assigned.
 */
package com.melnemex.flashcall.content

class ContactTheme {
    var id: String = ""
    var themeId: Int = -1
    var themeName: String = ""
}
