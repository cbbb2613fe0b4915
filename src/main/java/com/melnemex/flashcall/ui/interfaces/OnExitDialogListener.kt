/*
 * Single-callback listener that a dialog invokes when the user chooses to exit.
 */
package com.melnemex.flashcall.ui.interfaces

interface OnExitDialogListener {
    fun onExitClick()
}
