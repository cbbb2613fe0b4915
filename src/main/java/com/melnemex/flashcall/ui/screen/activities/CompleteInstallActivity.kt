/*
 * Shows a screen that finishes setting an image as wallpaper while stepping through three stages:
 * progress, a completion layout, then an ad panel. onCreate reads the type and file extras and
 * starts the ads. It queues the first switchUI call and starts loading the file through the
 * Picasso target. The target changes the wallpaper off the main thread, and a failure goes to
 * onWallpaperSetFail for one retry. The handler and compositeDisposable hold the pending work that
 * onDestroy clears.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.ImageUtills
import com.melnemex.flashcall.utils.Yandex
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_complete_install.*

import javax.inject.Inject

class CompleteInstallActivity : AppCompatActivity(), AdMobHelper.NativeCallBack,
    ImageUtills.WallpaperSetCallback {


    val context = this

    private var isResume: Boolean = false
    private val adHelper = AdMobHelper(false)
    private var nativeAd: UnifiedNativeAd? = null
    private val handler = Handler()

    /**
     * Stays CALL and an empty string unless the launching intent carries EXTRA_TYPE and
     * EXTRA_FILE, as makeIntent always supplies.
     */
    private var type = CALL
    private var file = ""

    /**
     * Limits onWallpaperSetFail to a single reload. The first failure clears it, so a second
     * failure does nothing.
     */
    var isFirst = true

    // current screen stage
    private var stage = LOADING

    @Inject
    lateinit var repository: Repository

    /**
     * Retries only for WALLPAPER with a non-empty file. Failures for CALL, or after the one retry,
     * are dropped silently.
     */
    override fun onWallpaperSetFail() {
        if (type == WALLPAPER && file.isNotEmpty() && isFirst) {
            isFirst = false
            ImageUtills.loadImageAndSetAsWallpaper(this, file, target)
        }
    }

    /**
     * Collects the wallpaper-change subscriptions from target so they are disposed together in
     * onDestroy.
     */
    val compositeDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {

        (applicationContext as App).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_install)

        if (intent.hasExtra(EXTRA_TYPE))
            type = intent.getIntExtra(EXTRA_TYPE, CALL)

        if (intent.hasExtra(EXTRA_FILE))
            file = intent.getStringExtra(EXTRA_FILE)!!

        // Picasso holds Target objects weakly, so storing target in the root view's tag keeps it
        // reachable until the bitmap arrives.
        root.tag = target


        stage = LOADING
        repository.amountLaunch ++
        if (!repository.isPremium)
        initAd()
        initUI()
        handler.postDelayed({
            switchUI()
        }, 1500)

        // Runs for both types. For CALL any failure is ignored, because onWallpaperSetFail retries
        // only for WALLPAPER.
        ImageUtills.loadImageAndSetAsWallpaper(this, file, target)
    }

    private fun initUI() {
        iBack.setOnClickListener(onClickListener)
        iClose.setOnClickListener(onClickListener)
        btnComplete.setOnClickListener(onClickListener)

        if (type == CALL) ivCallButtons.visibility = View.VISIBLE

        // Both description views get the same string.
        if (type == WALLPAPER) {
            tvDesc1.setText(R.string.complete_install_wallpaper_desc)
            tvDesc2.setText(R.string.complete_install_wallpaper_desc)
        }

    }

    /**
     * Picks three native and three interstitial unit ids by type. Any type other than CALL gets
     * the screensaver ids.
     */
    private fun initAd() {
        if (type == CALL) {
            adHelper.initNative(this, this,
                R.string.ad_native_call_theme,
                R.string.ad_native_call_theme2,
                R.string.ad_native_call_theme3
            )
            adHelper.initInterAds(
                this, null,
                R.string.ad_inter_call_theme,
                R.string.ad_inter_call_theme2,
                R.string.ad_inter_call_theme3
            )

        } else {
            adHelper.initNative(this, this,
                R.string.ad_native_screensaver,
                R.string.ad_native_screensaver2,
                R.string.ad_native_screensaver3
            )
            adHelper.initInterAds(
                this, null,
                R.string.ad_inter_screensaver,
                R.string.ad_inter_screensaver2,
                R.string.ad_inter_screensaver3
            )
        }
    }

    override fun onResume() {
        super.onResume()

        adHelper.setResume(true)
        isResume = true
        Yandex.reportScreen("Finish Screen")
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.setResume(false)

    }

    /**
     * Removing every pending callback stops a queued switchUI from touching views after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
        compositeDisposable.dispose()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * In SUCCESS, back acts like the back icon and moves to the ad panel. It does nothing while
     * loading, and only in AD does it close the screen.
     */
    override fun onBackPressed() {
        when (stage) {
            SUCCESS -> {
                iBack.performClick()
            }
            LOADING -> {
                // back is ignored while loading
            }
            else -> {
                finish()
            }
        }

    }

    /**
     * Advances the stage machine. For non-premium users, while the interstitial reports LOADING it
     * polls again every 1500 ms. Any other status moves to SUCCESS 500 ms later. For example,
     * LOADING at 1.5 s and LOADED at 3 s gives the completion layout at 3.5 s. Premium users reach
     * SUCCESS straight away. The status call can run twice in one pass.
     */
    private fun switchUI() {
        when (stage) {
            LOADING -> {
                if (!repository.isPremium) {
                    if (adHelper.getInterStatusAndShowAd() == AdMobHelper.LOADED) {
                        showNextAfterLoading()
                    } else if (adHelper.getInterStatusAndShowAd() == AdMobHelper.LOADING) {
                        handler.postDelayed({ switchUI() }, 1500)
                    } else {
                        showNextAfterLoading()
                    }
                }else{
                    stage = SUCCESS
                    showCompleteLayout()
                }
            }
            SUCCESS -> {
                showCompleteLayout()
            }
            AD -> {
                showAdView(true)
            }
        }

    }

    private fun showNextAfterLoading() {
        handler.postDelayed({
            stage = SUCCESS
            switchUI()
        }, 500)
    }

    private fun showCompleteLayout() {
        rlProgress.visibility = View.GONE
        llFinish.visibility = View.VISIBLE
        llClear.visibility = View.VISIBLE
    }

    /**
     * The native ad container appears only if an ad has loaded, but llAd is shown and llClear
     * hidden either way.
     */
    private fun showAdView(isAnimate: Boolean) {
        nativeAd = adHelper.getLoadedNativeAd()
        if (nativeAd != null) {
            AdMobHelper.populateUnifiedNativeAdView(nativeAd!!, unav)
            Yandex.reportAd(Yandex.NATIVE)
            rAd.visibility = View.VISIBLE
        }

        llClear.visibility = View.GONE
        llAd.visibility = View.VISIBLE

        if (isAnimate) {
            launchAnimation()
        }
    }

    private fun launchAnimation() {

        // Slides llFinish up from one of its own heights below into place over 1000 ms. Y runs
        // from 1.0 to 0.0, relative to itself.
        val anim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        anim.duration = 1000
        llFinish.startAnimation(anim)
    }

    /**
     * The back icon and complete button both move to AD without animation. Close goes through
     * onBackPressed, so what it does depends on the current stage.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.iBack, R.id.btnComplete -> {

                stage = AD
                showAdView(false)
            }
            R.id.iClose -> {
                onBackPressed()
            }

        }
    }

    private val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            // A null bitmap is treated the same as a failed load.
            if (bitmap != null) {
                // The wallpaper is changed on the io scheduler, and a failure takes the retry
                // path. The disposable is kept so onDestroy can dispose of it.
                val disposable = Single.fromCallable {
                    ImageUtills.changeWallpaper(
                        bitmap,
                        context
                    )
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe({}, { onWallpaperSetFail() })
                compositeDisposable.add(disposable)
            } else {
                onWallpaperSetFail()
            }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            onWallpaperSetFail()
        }
    }

    companion object {

        const val EXTRA_TYPE = "type"
        const val EXTRA_FILE = "file"
        const val CALL = 1
        const val WALLPAPER = 2

        /**
         * Stage codes are only compared for equality, so the gap at 2 has no effect.
         */
        const val LOADING = 1
        const val SUCCESS = 3
        const val AD = 4


        /**
         * Builds the launch intent with both extras that onCreate reads.
         */
        fun makeIntent(activity: Activity, type: Int, file: String) =

            Intent(activity, CompleteInstallActivity::class.java).apply {
                putExtra(CompleteInstallActivity.EXTRA_TYPE, type)
                putExtra(CompleteInstallActivity.EXTRA_FILE, file)

            }

    }


}
