/*
 * Loads AdMob interstitial and native ads from several ad unit ids and ranks them so that the last
 * id passed wins. Results go back through AdCallback and NativeCallBack. initInterAds and
 * initNative fill parallel status and ad lists indexed like the ids. Each load listener updates
 * its own slot and then re-runs a check that scans from the highest index down. The interstitial
 * check can show an ad by itself when canShowInterAfterLoading is set; while the screen is paused
 * it defers until setResume(true). The companion offers a one-shot native load and a view binder
 * that need no instance.
 */
package com.melnemex.flashcall.utils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melnemex.flashcall.R

/**
 * When canShowInterAfterLoading is false, load results never show an ad or fire onAdClosed by
 * themselves, so the caller must use getInterStatusAndShowAd or showLoadedInterAd.
 */
class AdMobHelper(private val canShowInterAfterLoading: Boolean) {

    private var adCallback: AdCallback? = null
    private var nativeCallback: NativeCallBack? = null

    /**
     * Records that the check reached a decision while paused, so setResume(true) knows to run it
     * again.
     */
    private var isAdNeedShow = false
    /**
     * Starts true, so loads that finish before any setResume call may show an ad at once.
     */
    private var isResume = true

    /**
     * Set once checkCanInterLaunch shows an ad, so later load answers do not show it again.
     */
    private var isInterShown = false

    /**
     * Slot i of each list belongs to ids[i]; the status lists hold LOADING, LOADED or FAIL.
     */
    private var interstitialAdList: ArrayList<InterstitialAd?> = ArrayList()
    private var interStatusList: ArrayList<Int> = ArrayList()

    private var nativeAdList: ArrayList<UnifiedNativeAd?> = ArrayList()
    private var nativeStatusList: ArrayList<Int> = ArrayList()

    /**
     * Once set, checkCanShowNative stays silent for this instance, even after another initNative;
     * getLoadedNativeAd still sees newly arrived ads.
     */
    private var isNativeLoaded: Boolean = false

    companion object {
        /**
         * Status values for the lists. TEXT_BUTTON, NO_IMAGE_AND_DESC and NO_BODY are layout types
         * for populateUnifiedNativeAdView, whose default of LOADED matches none of them and so
         * binds every asset.
         */
        const val LOADING = 0
        const val LOADED = 1
        const val FAIL = 2
        const val TEXT_BUTTON = 4
        const val NO_IMAGE_AND_DESC = 5
        const val NO_BODY = 6

        /**
         * A single native load with no status tracking and no instance state. Failures are
         * dropped, so the callback fires only on success and onNativeFailed is never called from
         * here.
         */
        fun initNative(adId: Int, context: Context, nativeCallBack: NativeCallBack) {
            val builder = AdLoader.Builder(
                context,
                context.getString(adId)
            )
            builder.forUnifiedNativeAd { unifiedNativeAd -> // OnUnifiedNativeAdLoadedListener implementation.
                nativeCallBack.onNativeLoaded(unifiedNativeAd)
            }
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
            builder.withNativeAdOptions(adOptions)
            builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Failures are ignored here.
                }
            }).build().loadAd(makeAdRequest())
        }

        /**
         * Asset views must be assigned before the final setNativeAd hands the ad to the view.
         * NO_IMAGE_AND_DESC skips the media and body views, NO_BODY skips only the body, and
         * TEXT_BUTTON binds the call-to-action as a plain TextView instead of a Button.
         */
        fun populateUnifiedNativeAdView(
            nativeAd: UnifiedNativeAd,
            adView: UnifiedNativeAdView,
            type: Int = LOADED
        ) {
            // Set the media view.
            if (type != NO_IMAGE_AND_DESC) {
                adView.mediaView = adView.findViewById(R.id.ad_media)
            }

            // Set other ad assets.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            if (type != NO_IMAGE_AND_DESC && type != NO_BODY) {
                adView.bodyView = adView.findViewById(R.id.ad_body)
            }
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

            // The headline is guaranteed to be in every UnifiedNativeAd.
            (adView.headlineView as TextView).text = nativeAd.headline

            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            if (type != NO_IMAGE_AND_DESC && type != NO_BODY) {
                if (nativeAd.body == null) {
                    // INVISIBLE keeps the missing body's space in the layout, whereas a missing
                    // icon below uses GONE and collapses it.
                    adView.bodyView.visibility = View.INVISIBLE
                } else {
                    adView.bodyView.visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = nativeAd.body
                }
            }
            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                if (type == TEXT_BUTTON) {
                    (adView.callToActionView as TextView).text = nativeAd.callToAction
                } else {
                    (adView.callToActionView as Button).text = nativeAd.callToAction
                }
            }
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            adView.setNativeAd(nativeAd)
            adView.visibility = View.VISIBLE
        }

        /**
         * A request with nothing set on the builder, shared by every load in this class.
         */
        fun makeAdRequest(): AdRequest {
            return AdRequest.Builder().build()
        }
    }

    fun initInterAds(context: Context, callback: AdCallback? = null, vararg ids: Int) {
        // Resets all interstitial state, so a new batch can show an ad again even if the previous
        // one did.
        adCallback = callback
        isInterShown = false
        interStatusList.clear()
        interstitialAdList.clear()
        val adRequest = makeAdRequest()
        // Every slot exists before any load starts, so a listener writing at index i stays in
        // range whatever order the callbacks arrive in.
        for (i in ids.indices) {
            interStatusList.add(LOADING)
            interstitialAdList.add(null)
        }
        // Loads start from the last id down, so the highest-priority request goes out first.
        for (i in ids.indices.reversed()) {
            val adId = ids[i]
            val interstitialAd = InterstitialAd(context)
            interstitialAd.adUnitId = context.getString(adId)
            interstitialAdList[i] = interstitialAd
            interstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    interStatusList[i] = LOADED
                    // Code to be executed when an ad finishes loading.
                    checkCanInterLaunch()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Code to be executed when an ad request fails.
                    interStatusList[i] = FAIL
                    checkCanInterLaunch()
                }

                override fun onAdClicked() {
                    Yandex.reportClickAd(INTERSTITIAL)
                }

                // Fires for whichever ad was shown, including ones shown through the public show
                // methods.
                override fun onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    adCallback?.onAdClosed()
                }
            }
            interstitialAd.loadAd(adRequest)
        }
    }

    /**
     * Pausing only defers the automatic decision. Resuming runs it again only if a decision was
     * put off while paused.
     */
    fun setResume(isResume: Boolean) {
        this.isResume = isResume
        if (isResume) {
            if (canShowInterAfterLoading && isAdNeedShow) {
                checkCanInterLaunch()
            }
        }
    }

    /**
     * Stops at the highest slot that is not FAIL. Statuses [LOADED, LOADING] return LOADING
     * without showing anything, [LOADED, FAIL] shows ad 0 and returns LOADED, and all FAIL returns
     * FAIL. This does not set isInterShown.
     */
    fun getInterStatusAndShowAd(): Int {
            for (i in interStatusList.indices.reversed()) {
                if (interStatusList[i] == LOADING) {
                    return LOADING
                } else if (interStatusList[i] == LOADED) {
                    Yandex.reportAd(Yandex.INTER)
                    interstitialAdList[i]!!.show()
                    return LOADED
                }
            }
            return FAIL
        }

    /**
     * Makes the same decision as getInterStatusAndShowAd but never shows an ad.
     */
    fun getInterStatus(): Int {
            for (i in interStatusList.indices.reversed()) {
                if (interStatusList[i] == LOADING) {
                    return LOADING
                } else if (interStatusList[i] == LOADED) {
                    return LOADED
                }
            }
            return FAIL
        }

    /**
     * Skips slots that are still loading, so [LOADED, LOADING] shows ad 0. When nothing is loaded
     * it still fires onAdClosed, so the caller's close path runs, and returns false.
     */
    fun showLoadedInterAd(): Boolean {
        for (i in interStatusList.indices.reversed()) {
            if (interStatusList[i] == LOADED) {
                Yandex.reportAd(Yandex.INTER)
                interstitialAdList[i]!!.show()
                return true
            }
        }
        adCallback?.onAdClosed()
        return false
    }

    /**
     * Acts only once the highest-priority ad still pending has settled. With ids [a, b], if b is
     * loading and a is loaded, nothing happens yet. If b then fails, a is shown. If both fail,
     * onAdClosed fires. Does nothing unless canShowInterAfterLoading is set, or once an ad is shown.
     */
    private fun checkCanInterLaunch() {
        if (canShowInterAfterLoading && !isInterShown) {
            for (i in interStatusList.indices.reversed()) {
                if (interStatusList[i] == LOADED) {
                    if (isResume) {
                        isAdNeedShow = false
                        isInterShown = true
                        Yandex.reportAd(Yandex.INTER)
                        interstitialAdList[i]!!.show()
                    } else {
                        isAdNeedShow = true
                    }
                    return
                } else if (interStatusList[i] == LOADING) {
                    return
                }
            }
            // Reached only when every slot failed. The close callback stands in for a shown ad,
            // and while paused it is deferred like a show.
            if (isResume) {
                isAdNeedShow = false
                adCallback?.onAdClosed()
            } else {
                isAdNeedShow = true
            }
        }
    }

    interface AdCallback {
        fun onAdClosed() {}
        fun onAdLoaded() {}
    }

    /**
     * Uses the same parallel-slot scheme as initInterAds, starting loads from the last id down.
     */
    fun initNative(context: Context, nativeCallBack: NativeCallBack?, vararg ids: Int) {
        nativeCallback = nativeCallBack
        nativeStatusList.clear()
        nativeAdList.clear()
        for (i in ids.indices) {
            nativeStatusList.add(LOADING)
            nativeAdList.add(null)
        }
        for (i in ids.indices.reversed()) {
            val adId = ids[i]
            initLoader(adId, context, i)
        }
    }

    /**
     * Returns the highest-index ad that has arrived, even while a higher slot is still loading, or
     * null if none has.
     */
    fun getLoadedNativeAd(): UnifiedNativeAd? {
            for (i in nativeAdList.indices.reversed()) {
                val nativeAd = nativeAdList[i]
                if (nativeAd != null) {
                    return nativeAd
                }
            }
            return null
        }

    private fun initLoader(adId: Int, context: Context, index: Int) {
        val builder = AdLoader.Builder(
            context,
            context.getString(adId)
        )
        builder.forUnifiedNativeAd { unifiedNativeAd -> // OnUnifiedNativeAdLoadedListener implementation.
            nativeAdList[index] = unifiedNativeAd
            nativeStatusList[index] = LOADED
            checkCanShowNative()
        }
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        builder.withNativeAdOptions(adOptions)
        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                nativeStatusList[index] = FAIL
                checkCanShowNative()
            }
        }).build().loadAd(makeAdRequest())
    }

    /**
     * Waits while a higher slot is loading, then delivers the highest loaded ad once and destroys
     * every other loaded ad. For example, [LOADED, LOADED] delivers slot 1 and destroys slot 0.
     * onNativeFailed fires only when the scan reaches slot 0 as FAIL, which means every slot
     * failed.
     */
    private fun checkCanShowNative() {
        if (!isNativeLoaded) {
            for (i in nativeStatusList.indices.reversed()) {
                if (nativeStatusList[i] == LOADING) {
                    return
                } else if (nativeStatusList[i] == LOADED) {
                    isNativeLoaded = true
                    nativeCallback?.onNativeLoaded(nativeAdList[i]!!)
                    for (j in nativeAdList.indices.reversed()) {
                        if (j != i) {
                            nativeAdList[j]?.destroy()
                        }
                    }
                    return
                } else if (i == 0 && nativeStatusList[i] == FAIL) {
                    nativeCallback?.onNativeFailed()
                }
            }
        }
    }

    /**
     * Destroys every ad in the list, the delivered one included. The entries stay in the list
     * afterwards.
     */
    fun destroyNative() {
        for (i in nativeAdList.indices) {
            nativeAdList[i]?.destroy()
        }
    }

    interface NativeCallBack {
        fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {}
        fun onNativeFailed() {}
    }
}
