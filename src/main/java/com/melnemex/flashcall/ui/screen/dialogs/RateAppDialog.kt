/*
 * Dialog fragment that asks for a rating. It takes a title-less style, inflates its layout over a
 * transparent window, wires the close icon and the rate button, and reports itself as a screen
 * each time it resumes.
 */
package com.melnemex.flashcall.ui.screen.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.melnemex.flashcall.R
import com.melnemex.flashcall.utils.Utils
import com.melnemex.flashcall.utils.Yandex

/**
 * Asks for a rating: rate opens the store page, close only dismisses.
 */
class RateAppDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no title bar, the dialog shows only the layout, in the ImageDialog style.
        setStyle(STYLE_NO_TITLE, R.style.ImageDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_rate_app, container, false)
        // Clears the window background behind the layout, so the layout's own shape is all that
        // shows. The dialog already exists at this point when the fragment is shown as a dialog.
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(R.id.bRate).setOnClickListener {
            // Hands the store page to Utils.rate before dismissing, so the dialog is gone when the
            // user comes back.
            Utils.rate(requireContext())
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from the store counts the screen again.
        Yandex.reportScreen("RateDialog Screen")
    }

    companion object {
        /**
         * Simple class name, usable as the tag under which the dialog is shown.
         */
        val TAG: String = RateAppDialog::class.java.simpleName
    }
}
