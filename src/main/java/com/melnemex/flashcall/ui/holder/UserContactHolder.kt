package com.melnemex.flashcall.ui.holder

import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.UserContact

class UserContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var iIcon: RoundedImageView = itemView.findViewById(R.id.iIcon)
    private var tName: AppCompatTextView = itemView.findViewById(R.id.tvName)
    private var cCheck: AppCompatCheckBox = itemView.findViewById(R.id.cCheck)
    private var tTheme: AppCompatTextView = itemView.findViewById(R.id.tTheme)
    private var tFirstLetter: AppCompatTextView = itemView.findViewById(R.id.tLetter)

    fun bind(userContact: UserContact) {
        tName.text = userContact.fullName
        // The state comes from the model each time, so a recycled row never keeps the previous
        // contact's check.
        cCheck.isChecked = userContact.isCheck
        tTheme.text = userContact.callTheme

        // Show the contact photo if present, otherwise the first letter of the name
        userContact.bitmap?.let {
            iIcon.setImageBitmap(it)
            tFirstLetter.visibility = View.GONE
            iIcon.visibility = View.VISIBLE
        } ?: run {
            iIcon.visibility = View.GONE
            tFirstLetter.visibility = View.VISIBLE
            // The letter is the first character of fullName; for example, "Anna" shows "A", and an
            // empty name shows nothing. The photo branch above hides this text again.
            tFirstLetter.text = userContact.fullName.take(1)
        }
    }
}
