/*
 * Binds a unified native ad into a RecyclerView row. The constructor finds the ad view and its
 * media, icon, headline and button children once. bind registers those children with the ad view,
 * fills the headline and button text, attaches the ad and then shows or hides the icon.
 */
package com.melnemex.flashcall.ui.holder

import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melnemex.flashcall.R

class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    private val adView: UnifiedNativeAdView = itemView.findViewById(R.id.unav)
    private val mediaView: MediaView = adView.findViewById(R.id.ad_media)
    private val iconView: AppCompatImageView = adView.findViewById(R.id.ad_app_icon)
    private val headlineView: AppCompatTextView = adView.findViewById(R.id.ad_headline)
    private val callToActionView: AppCompatButton = adView.findViewById(R.id.ad_call_to_action)

    fun bind(nativeAd: UnifiedNativeAd){
        // The child views are registered before setNativeAd, so the ad is attached with its asset
        // views already in place.
        adView.mediaView = mediaView
        adView.headlineView = headlineView
        adView.callToActionView = callToActionView
        adView.iconView = iconView
        headlineView.text = nativeAd.headline
        callToActionView.text = nativeAd.callToAction
        adView.setNativeAd(nativeAd)
        if (nativeAd.icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(nativeAd.icon.drawable)
            iconView.visibility = View.VISIBLE
        }

    }
}
