/*
 * Shows the reopen screen and sets up interstitial ads through AdMobHelper, passing three ad unit
 * string resources. The screen closes when the close icon is tapped or when the helper reports
 * that the ad was closed. The helper is told on resume and on pause whether the screen is in the
 * foreground.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.melnemex.flashcall.AppObserver
import com.melnemex.flashcall.R
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Yandex

class ReopenAppActivity : AppCompatActivity(), AdMobHelper.AdCallback {

    private var adHelper = AdMobHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)
        findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener{
            finish()
        }
        initAd()
    }

    private fun initAd() {
        adHelper.initInterAds(
            this,
            this,
            R.string.ad_inter_reop,
            R.string.ad_inter_reop2,
            R.string.ad_inter_reop3
        )
    }

    override fun onResume() {
        super.onResume()
        // The shared flag is cleared every time this screen comes to the front.
        AppObserver.IS_NEED_SHOW_INTER = false
        Yandex.reportScreen("Reopen Screen")
        adHelper.setResume(true)
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        finish()
    }

    /**
     * The body is empty and does not call super, so Back is ignored. Only the close icon or a
     * closed ad can finish this screen.
     */
    override fun onBackPressed() {

    }
}
