/*
 * Shows a screen-saver category's title in a RecyclerView row, setting the text from the
 * category's string resource id on each bind.
 */
package com.melnemex.flashcall.ui.holder

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaverCategory

class ScreenSaverCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    private var tTitle: TextView = itemView.findViewById<AppCompatTextView>(R.id.tTitle)

    fun bind(screenSaverCategory: ScreenSaverCategory) {
        tTitle.setText(screenSaverCategory.titleResId)
    }
}
