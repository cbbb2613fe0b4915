/*
 * Shows a screen saver's preview image in a RecyclerView row. The play icon appears only for live
 * screen savers, and both branches set its visibility so that a recycled row doesn't keep the old
 * state.
 */
package com.melnemex.flashcall.ui.holder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.utils.ImageUtills

class ScreenSaverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var iImage: AppCompatImageView = itemView.findViewById(R.id.iBgImage)
    private var iPlay: AppCompatImageView = itemView.findViewById(R.id.ivPlay)

    fun bind(screenSaver: ScreenSaver) {
        ImageUtills.loadImage(iImage, screenSaver.previewUrl)
        iPlay.visibility = if(screenSaver.isLive) View.VISIBLE else  View.GONE
    }
}
