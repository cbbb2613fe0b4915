/*
 * Splash screen that moves on to MainActivity, either after a fixed delay for premium users or,
 * for everyone else, once an interstitial and a native ad have run their course. Ad callbacks set
 * boolean flags that decide the order of events. A native ad that loads before the interstitial is
 * closed is held and shown when it closes. A native failure leads to MainActivity once the
 * interstitial is closed. Every path ends in launchMainActivity, which starts MainActivity at most
 * once and, when it can't launch yet, sets a pending flag that onResume picks up.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melnemex.flashcall.App
import com.melnemex.flashcall.AppObserver
import com.melnemex.flashcall.R
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.Yandex
import javax.inject.Inject

class StartActivity : AppCompatActivity(), AdMobHelper.AdCallback, AdMobHelper.NativeCallBack {

    @Inject lateinit var repository: Repository

    /**
     * Native ad held when it loads before the interstitial closes; onAdClosed passes it back to
     * onNativeLoaded.
     */
    private var unifiedNativeAd: UnifiedNativeAd? = null
    private var timeUntilFinish = TIMER_TIME
    private var adHelper: AdMobHelper = AdMobHelper(true)
    /**
     * Set when a launch had to wait; onResume clears it and retries.
     */
    private var isNeedLaunchNextActivity: Boolean = false
    private var isResumed: Boolean = false
    /**
     * Cleared on the first real launch, so the close button, the premium delay and the ad
     * callbacks together start MainActivity only once.
     */
    private var canLaunchNextActivity: Boolean = true
    private var isUnifiedNativeFailed: Boolean = false
    private var isInterWasClosed: Boolean = false
    private var isUnifiedNativeShowed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        findViewById<AppCompatImageView>(R.id.iClose).setOnClickListener {
            launchMainActivity()
        }

        AppObserver.IS_NEED_SHOW_INTER = false
        if (repository.isPremium()) {
            // Premium users load no ads and leave after 2000 ms.
            Handler().postDelayed({
                launchMainActivity()
            }, 2000)
        } else {
            initAd()
        }
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("Splash Screen")
        adHelper.setResume(true)
        isResumed = true
        if (isNeedLaunchNextActivity) {
            isNeedLaunchNextActivity = false
            launchMainActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        adHelper.setResume(false)
    }

    private fun initAd() {
        adHelper.initInterAds(this, this, R.string.ad_inter_aftersplash, R.string.ad_inter_aftersplash2, R.string.ad_inter_aftersplash3)
        adHelper.initNative(this, this, R.string.ad_native_aftersplash, R.string.ad_native_aftersplash2, R.string.ad_native_aftersplash3)
    }

    override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {
        // The native ad is only shown once the interstitial has been closed; until then it is kept
        if (isInterWasClosed) {
            val adView = findViewById<UnifiedNativeAdView>(R.id.unav)
            AdMobHelper.populateUnifiedNativeAdView(unifiedNativeAd, adView, AdMobHelper.TEXT_BUTTON)
            Yandex.reportAd(Yandex.NATIVE)
            val scrollView = findViewById<ScrollView>(R.id.sAd)
            scrollView.visibility = View.VISIBLE
            isUnifiedNativeShowed = true
        } else {
            this.unifiedNativeAd = unifiedNativeAd
        }

    }

    override fun onNativeFailed() {
        isUnifiedNativeFailed = true
        // Launches now only if the screen is visible and the interstitial is already closed;
        // otherwise the launch is left pending for onResume.
        if (isResumed && isInterWasClosed) {
            launchMainActivity()
        } else {
            isNeedLaunchNextActivity = true
        }
    }

    // Back is blocked while the native ad is on screen
    override fun onBackPressed() {
        if (!isUnifiedNativeShowed) {
            super.onBackPressed()
        }
    }

    override fun onAdClosed() {
        isInterWasClosed = true
        // If the native ad already failed there is nothing more to show, so the screen moves on.
        if (isUnifiedNativeFailed) {
            launchMainActivity()
        } else {
            unifiedNativeAd?.let { onNativeLoaded(it) }
        }
    }

    private fun launchMainActivity() {
        AppObserver.IS_NEED_SHOW_INTER = false
        // For example, if the app is in the background, the first call sets
        // isNeedLaunchNextActivity, and the next onResume calls back here to start MainActivity.
        if (canLaunchNextActivity && AppObserver.APP_IS_IN_FOREGROUND) {
            canLaunchNextActivity = false
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            isNeedLaunchNextActivity = true
        }
    }

    companion object {
        const val TIMER_TIME = 6000L
        const val TIMER_INTERVAL = 1000L
    }
}
