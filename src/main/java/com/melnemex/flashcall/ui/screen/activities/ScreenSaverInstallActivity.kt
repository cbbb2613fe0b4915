/*
 * Previews one ScreenSaver, received as a serializable extra, over a live clock, a preview image
 * and, for live savers, a looping video. A locked saver first needs a rewarded video from
 * WatchVideoDialog. Install either goes straight on, when the file is on disk, or starts a
 * view-model download. The download LiveData then drives updateUserInterface, which reads the
 * fields of this activity's own screenSaver object. A static saver ends in
 * CompleteInstallActivity. A live saver first opens the system live wallpaper chooser, and its
 * result returns through onActivityResult to the same finish path.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melnemex.flashcall.App
import com.melnemex.flashcall.AppObserver
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.ScreenSaver
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.screen.dialogs.WatchVideoDialog
import com.melnemex.flashcall.ui.view.TextureVideoView
import com.melnemex.flashcall.ui.view_model.ScreenSaverInstallViewModel
import com.melnemex.flashcall.utils.AdMobHelper
import com.melnemex.flashcall.utils.DateUtils
import com.melnemex.flashcall.utils.ImageUtills
import com.melnemex.flashcall.wallpaper.CustomWallpaperService

import java.io.File

import javax.inject.Inject

class ScreenSaverInstallActivity : ParentActivity(), WatchVideoDialog.OnDialogListener,
    AdMobHelper.NativeCallBack {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var repository: Repository
    private lateinit var viewModel: ScreenSaverInstallViewModel

    lateinit var screenSaver: ScreenSaver

    private var adHelper = AdMobHelper(false)
    private var isResume = false

    /**
     * Dependencies are injected before super.onCreate, so repository and viewModelFactory are
     * ready for everything below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_screen_saver)
        setPremium(repository.isPremium)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ScreenSaverInstallViewModel::class.java)
        // The extra must be set, as makeIntent does. A missing or wrong-typed extra makes this
        // non-null cast throw.
        screenSaver = intent.getSerializableExtra(EXTRA_SCREEN_SAVER) as ScreenSaver
        initUserInterface()
        if (!repository.isPremium) initNative()
        initObservers()
    }

    private fun initObservers() {
        // Null emissions are ignored. A non-null value only triggers a refresh from screenSaver's
        // current fields, not from the emitted value.
        viewModel.downloadScreenSaverLiveData.observe(this, Observer {
            if (it != null) updateUserInterface()
        })
    }

    /**
     * A set fileName means the download is done. Without one, progress above zero shows the bar
     * (for example, 40 shows the bar at 40), a negative value hides loading and shows an error
     * toast, and zero changes nothing.
     */
    private fun updateUserInterface() {
        if (!TextUtils.isEmpty(screenSaver.fileName)) {
            if (!screenSaver.isLive) {
                launchFinish()
            } else {
                openScreenSaverLive()
            }
        } else {
            if (screenSaver.progress > 0) {
                showLoading()
                val progressBar = findViewById<ProgressBar>(R.id.pb)
                progressBar.progress = screenSaver.progress
            } else if (screenSaver.progress < 0) {
                hideLoading()
                Toast.makeText(this, R.string.call_preview_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request, cancel included, leads to the finish screen.
        if (requestCode == RC_SET_WALLPAPER) {
            AppObserver.IS_NEED_SHOW_INTER = false
            launchFinish()
        }
    }

    /**
     * Sends the refresh broadcast and stores the file name under the "url" key in the default
     * preferences, then opens the chooser with this app's wallpaper service preselected.
     * NO_HISTORY keeps the chooser out of the back stack. Any exception, such as no activity
     * handling the action, ends in the error toast.
     */
    private fun openScreenSaverLive() {
        try {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NO_HISTORY
            intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(this, CustomWallpaperService::class.java)
            )

            sendBroadcast(Intent(CustomWallpaperService.ACTION_REFRESH))
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("url", screenSaver.fileName)
                .apply()
            startActivityForResult(intent, RC_SET_WALLPAPER)
        } catch (error: Exception) {
            Toast.makeText(this, R.string.call_preview_error, Toast.LENGTH_LONG).show()
        }
    }

    private fun initNative() {
        adHelper.initNative(
            this,
            this,
            R.string.ad_native_screensaver_set,
            R.string.ad_native_screensaver_set2,
            R.string.ad_native_screensaver_set3
        )
    }

    override fun onResume() {
        super.onResume()
        // isResume is written here and in onPause but is not read anywhere in this class.
        isResume = true
        // Runs on every resume, so the video source is set again and playback restarts after
        // returning from the chooser.
        playVideo()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    /**
     * Only a live saver with a downloaded file name plays. The path is filesDir/fileName, the same
     * place the Install check looks.
     */
    private fun playVideo() {
        if (!TextUtils.isEmpty(screenSaver.fileName)) {
            if (screenSaver.isLive) {
                findViewById<TextureVideoView>(R.id.tVideoPlayer).setDataSource("${filesDir.absolutePath}/${screenSaver.fileName}")
                findViewById<TextureVideoView>(R.id.tVideoPlayer).play()
                findViewById<TextureVideoView>(R.id.tVideoPlayer).visibility = View.VISIBLE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pausing in onStop and stopping in onDestroy pair with the restart in onResume.
        findViewById<TextureVideoView>(R.id.tVideoPlayer).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextureVideoView>(R.id.tVideoPlayer).stop()
    }

    private fun initUserInterface() {
        findViewById<AppCompatImageView>(R.id.iBack).setOnClickListener(onClickListener)
        findViewById<AppCompatTextView>(R.id.tInstall).setOnClickListener(onClickListener)
        findViewById<AppCompatTextView>(R.id.tUnlock).setOnClickListener(onClickListener)

        ImageUtills.loadImage(findViewById(R.id.iWallpaper), screenSaver.previewUrl)
        findViewById<AppCompatTextView>(R.id.tTime).text =
            DateUtils.getTime(System.currentTimeMillis())
        findViewById<AppCompatTextView>(R.id.tvDate).text =
            DateUtils.getDate(System.currentTimeMillis())

        // Unlocked, premium users and screen savers with odd ids can be installed right away
        if (repository.isWallpaperUnlocked(screenSaver.id)) {
            unlockScreenSaver()
        } else if (repository.isPremium) {
            unlockScreenSaver()
        } else if (screenSaver.id % 2 != 0) unlockScreenSaver()

        // CENTER_CROP fills the preview area, cropping the video rather than letterboxing it.
        findViewById<TextureVideoView>(R.id.tVideoPlayer).scaleType =
            TextureVideoView.ScaleType.CENTER_CROP
    }

    /**
     * This is a property initializer, so it already exists when onCreate calls initUserInterface.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.iBack -> onBackPressed()
            R.id.tUnlock -> {
                // The result comes back through onRewarded or showError.
                WatchVideoDialog().show(supportFragmentManager, WatchVideoDialog.TAG)
            }
            R.id.tInstall -> {
                // With an empty name this File is filesDir itself, which exists and is readable.
                // The isEmpty check is what sends that case to the download.
                val file = File(filesDir.absolutePath, screenSaver.fileName)
                // A name without a readable file on disk, for example after a failed or deleted
                // download, is cleared and the file downloaded again.
                if (!TextUtils.isEmpty(screenSaver.fileName) && file.exists() && file.canRead()) {
                    if (!screenSaver.isLive) {
                        launchFinish()
                    } else {
                        openScreenSaverLive()
                    }
                } else {
                    // Clearing the name keeps updateUserInterface in its progress branch until the
                    // download supplies a new name.
                    screenSaver.fileName = ""
                    showLoading()
                    viewModel.download(screenSaver)
                }
            }
        }
    }

    /**
     * Fills the ad view in the layout using the NO_IMAGE_AND_DESC mode.
     */
    override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {
        val unavSmall = findViewById<UnifiedNativeAdView>(R.id.unav)
        AdMobHelper.populateUnifiedNativeAdView(unifiedNativeAd, unavSmall, AdMobHelper.NO_IMAGE_AND_DESC)
    }

    /**
     * Loading and the Install button are shown alternately, so Install cannot be tapped again
     * while a download is visible.
     */
    private fun showLoading() {
        findViewById<LinearLayout>(R.id.lLoading).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tInstall).visibility = View.GONE
    }

    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.lLoading).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tInstall).visibility = View.VISIBLE
    }

    override fun onRewarded() {
        // The unlock is stored by saver id in the repository. The buttons are then swapped for
        // this session.
        repository.addScreenSaverUnlock(screenSaver.id)
        Toast.makeText(this, R.string.wv_reward, Toast.LENGTH_LONG).show()
        unlockScreenSaver()
    }

    /**
     * Only swaps Unlock for Install; nothing is downloaded until Install is tapped.
     */
    private fun unlockScreenSaver() {
        findViewById<AppCompatTextView>(R.id.tInstall).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tUnlock).visibility = View.GONE
    }

    override fun showError() {
        Toast.makeText(this, R.string.wv_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Passes the WALLPAPER type and the current file name, then finishes so Back does not return
     * to this preview.
     */
    private fun launchFinish() {
        startActivity(
            CompleteInstallActivity.makeIntent(
                this,
                CompleteInstallActivity.WALLPAPER,
                screenSaver.fileName
            )
        )
        finish()
    }

    companion object {
        /**
         * The request code checked in onActivityResult for the live wallpaper chooser.
         */
        const val RC_SET_WALLPAPER = 1
        const val EXTRA_SCREEN_SAVER = "screenSaver"

        fun makeIntent(
            activity: Activity,
            screenSaver: ScreenSaver
        ): Intent {
            val intent = Intent(activity, ScreenSaverInstallActivity::class.java)
            // The saver is stored with the Serializable putExtra overload, matching
            // getSerializableExtra in onCreate.
            intent.putExtra(EXTRA_SCREEN_SAVER, screenSaver)
            return intent
        }
    }
}
