/*
 * Renders one call-screen theme row with a title, a preview image and one of three states:
 * downloaded, downloading or not yet downloaded. bind picks the state from the theme's file name
 * and progress. It then checks the box only for the theme matching defaultScreen, and only while
 * isPermissionSet is true.
 */
package com.melnemex.flashcall.ui.holder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.utils.ImageUtills

/**
 * The adapter sets defaultScreen and isPermissionSet before every bind.
 */
class CallScreenThemeHolder(
    itemView: View,
    var defaultScreen: Int,
    var isPermissionSet: Boolean
) : RecyclerView.ViewHolder(
    itemView
) {
    private var iBgImage: AppCompatImageView = itemView.findViewById(R.id.iBgImage)
    private var iDownload: AppCompatImageView = itemView.findViewById(R.id.ivDownload)
    private var tTitle: AppCompatTextView = itemView.findViewById(R.id.tTitle)
    private var checkBox: AppCompatCheckBox = itemView.findViewById(R.id.checkBox)
    private val fLoading: FrameLayout = itemView.findViewById(R.id.fLoading)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    private val tLoading: AppCompatTextView = itemView.findViewById(R.id.tLoading)
    fun bind(callScreenTheme: CallScreenTheme) {
        tTitle.text = callScreenTheme.title
        // A stored file means the theme is downloaded; otherwise show progress or the download icon
        if (!TextUtils.isEmpty(callScreenTheme.fileName)) {
            fLoading.visibility = View.GONE
            iDownload.visibility = View.GONE
            checkBox.visibility = View.VISIBLE
        } else if (callScreenTheme.progress > 0) {
            fLoading.visibility = View.VISIBLE
            iDownload.visibility = View.GONE
            checkBox.visibility = View.GONE
            progressBar.progress = callScreenTheme.progress
            tLoading.text = "${callScreenTheme.progress}%"
        } else {
            fLoading.visibility = View.GONE
            iDownload.visibility = View.VISIBLE
            checkBox.visibility = View.GONE
        }

        ImageUtills.loadImage(iBgImage, callScreenTheme.previewUrl)
        checkBox.isChecked = defaultScreen == callScreenTheme.id && isPermissionSet
        // A checked box is disabled, so the current theme can't be unchecked by tapping it. If
        // defaultScreen is 5 and isPermissionSet is false, theme 5 shows unchecked and enabled.
        checkBox.isEnabled = !checkBox.isChecked
    }

}
