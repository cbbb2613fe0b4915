/*
 * Previews a call screen theme passed in through an intent extra on a mock incoming call layout
 * with its background image, contact photo and name, a wobbling accept button and, once the theme
 * file is stored locally, its video. When the theme has no file name, onCreate asks
 * CallThemeViewModel to download it, and each non-null emission from the download LiveData redraws
 * the screen. updateUserInterface picks the ready, loading or error state from the activity's own
 * callScreenTheme fields. Setting the theme stores its id as the repository's caller default only
 * when both permission checks pass. Going back returns the theme as the activity result.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.view.TextureVideoView
import com.melnemex.flashcall.ui.view_model.CallThemeViewModel
import com.melnemex.flashcall.utils.ImageUtills
import com.melnemex.flashcall.utils.Utils
import com.melnemex.flashcall.utils.Yandex
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_preview_call_theme.*

class CallScreenThemePreviewActivity : ParentActivity() {

    private lateinit var callScreenTheme : CallScreenTheme
    private lateinit var themeViewModel : CallThemeViewModel

    @Inject
    lateinit var viewModelFactory : ViewModelProvider.Factory
    @Inject
    lateinit var repository : Repository

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_call_theme)

        setPremium(repository.isPremium())

        // The cast throws if the extra is missing or has another type, so callers should build the
        // intent with makeIntent.
        callScreenTheme = intent.getSerializableExtra(EXTRA_LIVE_SCREEN) as CallScreenTheme

        themeViewModel = ViewModelProviders.of(this, viewModelFactory)[CallThemeViewModel::class.java]

        initUserInterface()
        initAnimation()
        initObserver()

        // An empty or null fileName means the video is not yet stored locally, so only then does a
        // download start.
        if (TextUtils.isEmpty(callScreenTheme.fileName))
            themeViewModel.download(callScreenTheme)
    }

    private fun initObserver() {
        themeViewModel.downloadCallScreenThemeLiveData.observe(this, object : Observer<CallScreenTheme> {
            override fun onChanged(theme: CallScreenTheme?) {
                // Null emissions are ignored and leave the current state on screen.
                if (theme != null)
                    updateUserInterface()
            }
        })
    }

    private fun initUserInterface() {
        iBack.setOnClickListener(onClickListener)
        tSetTheme.setOnClickListener(onClickListener)
        tRetry.setOnClickListener(onClickListener)
        iContact.setOnClickListener(onClickListener)

        val defaultThemeId = repository.callerDefaultTheme
        // The button reads as current when this theme id already equals the saved default.
        if (defaultThemeId == callScreenTheme.id)
            tSetTheme.setText(R.string.call_preview_current)

        ImageUtills.loadImage(iBgImage, callScreenTheme.previewUrl)
        iContact.setVisibility(View.GONE)
        iPhoto.setImageResource(callScreenTheme.person.photoRes)
        tName.text = callScreenTheme.person.fullName
        tVideoPlayer.setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
    }

    private fun initAnimation() {
        // Swings from -10 to 10 degrees around a pivot at the horizontal center and 90% down the
        // view. REVERSE mode with INFINITE repeats gives a back-and-forth swing every 200 ms.
        val animation = RotateAnimation(-10f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.9f)
        animation.duration = 200
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        iAccept.startAnimation(animation)
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view : View) { when(view.id) {
            R.id.iBack -> onBackPressed()
            R.id.tSetTheme -> {
                if (Utils.checkPermission(this@CallScreenThemePreviewActivity) && Utils.isHasAccessToNotification(this@CallScreenThemePreviewActivity)) {
                    // Tapping again while this theme is already the default does nothing.
                    if (repository.callerDefaultTheme != callScreenTheme.id) {
                        repository.callerDefaultTheme = callScreenTheme.id
                        tSetTheme.setText(R.string.call_preview_current)
                        startActivity(CompleteInstallActivity.makeIntent(this@CallScreenThemePreviewActivity, CompleteInstallActivity.CALL, ""))
                    }
                } else {
                    startActivity(Intent(this@CallScreenThemePreviewActivity, PermissionActivity::class.java))
                }
            }
            R.id.tRetry -> {
                themeViewModel.download(callScreenTheme)
            }
        }}
    }

    private fun updateUserInterface() {
        // Example: with no file and progress 40, the loading layout shows a bar at 40. With
        // progress -1, the error layout with retry shows. With progress 0 and no file, no
        // visibility changes.
        if (!TextUtils.isEmpty(callScreenTheme.fileName)) {
            llError.setVisibility(View.GONE)
            lLoading.setVisibility(View.GONE)
            llSetTheme.setVisibility(View.VISIBLE)
            playVideo()
        } else {
            if (callScreenTheme.progress > 0) {
                lLoading.setVisibility(View.VISIBLE)
                llError.setVisibility(View.GONE)
                llSetTheme.setVisibility(View.GONE)
                pb.setProgress(callScreenTheme.progress)
            } else if (callScreenTheme.progress < 0) {
                llSetTheme.setVisibility(View.GONE)
                llError.setVisibility(View.VISIBLE)
                lLoading.setVisibility(View.GONE)
            }
        }
    }

    private fun playVideo() {
        if (!TextUtils.isEmpty(callScreenTheme.fileName)) {
            // Plays the downloaded file from the caller folder under the app's private files
            // directory.
            tVideoPlayer.setDataSource("${filesDir.absolutePath}/caller/${callScreenTheme.fileName}")
            tVideoPlayer.play()
            tVideoPlayer.setVisibility(View.VISIBLE)
        }
    }

    override fun onStop() {
        super.onStop()
        // Playback pauses when hidden and stops for good in onDestroy, and onResume starts it
        // again.
        tVideoPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        tVideoPlayer.stop()
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("Preview Screen")
        playVideo()
        // This refresh shows any download state that changed while the screen was not in the
        // foreground.
        updateUserInterface()
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The caller gets the theme object back, including whatever fileName it holds now.
        intent.putExtra(EXTRA_LIVE_SCREEN, callScreenTheme)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    companion object {
        const val EXTRA_LIVE_SCREEN = "live_screen"
        /**
         * Packs the theme under the same key that onCreate reads back.
         */
        fun makeIntent(activity: Activity, callScreenTheme : CallScreenTheme) : Intent {
            val intent = Intent(activity, CallScreenThemePreviewActivity::class.java)
            intent.putExtra(EXTRA_LIVE_SCREEN, callScreenTheme)
            return intent
        }
    }
}
