/*
 * Listener notified, with no arguments, when a user contact item changes.
 */
package com.melnemex.flashcall.ui.interfaces

interface OnUserContactItemClick {
    fun onUserContactItemChange()
}
