/*
 * Shows a full-screen incoming call view for the contact and theme that the repository holds for
 * the current call, and finishes at once if either is missing. onCreate injects dependencies,
 * fills the contact views, starts a shaking animation on the accept button, obtains a hidden
 * ITelephony handle by reflection and registers CallReceiver for ACTION_CALL broadcasts. The theme
 * video starts in onResume, pauses in onStop and stops in onDestroy or close. Accept and reject
 * taps are sent to NLService as broadcasts. Before Android O, reject instead ends the call through
 * ITelephony.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import androidx.appcompat.app.AppCompatActivity

import com.android.internal.telephony.ITelephony
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.content.CallScreenTheme
import com.melnemex.flashcall.content.UserContact
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.services.NLService
import com.melnemex.flashcall.ui.view.TextureVideoView
import com.melnemex.flashcall.utils.ImageUtills
import com.melnemex.flashcall.utils.Yandex

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_call_screen.*

class CallScreenActivity : AppCompatActivity() {

    @Inject
    lateinit var repository: Repository

    // Set by reflection in onCreate and stays null if that fails; only the pre-O reject path reads
    // it.
    var telephonyService: ITelephony? = null
    private var callScreenTheme: CallScreenTheme? = null

    // Registered only in onCreate's branch where both theme and contact exist.
    private val receiver = CallReceiver()

    // KEY, REJECT and ACTION_CALL together describe the broadcast that CallReceiver reacts to.
    companion object {
        const val KEY = "key"
        const val RING = "ring"
        const val REJECT = "ic_reject"
        const val ACTION_CALL = "com.toprevenueapp.launcher.CallScreenActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_screen)
        val userContact = repository.getCurrentCallUserContact()
        // Without both a theme and a contact nothing is initialised or registered, and the
        // activity just finishes.
        if (repository.getCurrentCallCallScreenTheme() != null && userContact != null) {
            callScreenTheme = repository.getCurrentCallCallScreenTheme()!!
            initUI(userContact)
            initAnimation()
            val telephonyManager =
                this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                // Hidden API: obtain ITelephony via reflection to be able to end calls
                val method = telephonyManager.javaClass.getDeclaredMethod("getITelephony")
                method.isAccessible = true
                telephonyService = method.invoke(telephonyManager) as ITelephony
            } catch (e: Exception) {
                e.printStackTrace()
                // finish() does not return early, so the receiver below is still registered in
                // this pass.
                finish()
            }
            val filter = IntentFilter()
            filter.addAction(ACTION_CALL)
            registerReceiver(receiver, filter)
        } else
            finish()
    }

    private fun initAnimation() {
        // Rocks the accept icon between -10 and 10 degrees around a pivot at half its width and
        // 90% of its height, near its bottom edge.
        val shake = RotateAnimation(
            -10f, 10f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.9f
        )
        // Each 200 ms sweep reverses and repeats forever, so one full back-and-forth takes 400 ms.
        shake.duration = 200
        shake.repeatCount = Animation.INFINITE
        shake.repeatMode = Animation.REVERSE
        iAccept.startAnimation(shake)
    }

    private fun initUI(userContact: UserContact) {
        iAccept.setOnClickListener(onClickListener)
        iReject.setOnClickListener(onClickListener)
        // A userNumber of "-1" hides the photo, name and number views together.
        if (userContact.userNumber == "-1") {
            iPhoto.visibility = View.INVISIBLE
            tName.visibility = View.INVISIBLE
            tPhone.visibility = View.INVISIBLE
        } else {
            if (userContact.bitmap != null)
                iPhoto.setImageBitmap(userContact.bitmap)
            else
                iPhoto.visibility = View.INVISIBLE
            tName.text = userContact.fullName
            tPhone.text = userContact.userNumber
        }
        // The !! holds here because onCreate assigns callScreenTheme before calling initUI.
        ImageUtills.loadImage(iBgImage, callScreenTheme!!.previewUrl)
        tVideoPlayer.setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
    }

    private fun playVideo() {
        // Plays only when a theme with a non-empty fileName exists. The file is read from internal
        // storage as filesDir/caller/<fileName>.
        if (callScreenTheme != null && !TextUtils.isEmpty(callScreenTheme!!.fileName)) {
            tVideoPlayer.setDataSource(filesDir.absolutePath + "/caller/" + callScreenTheme!!.fileName)
            tVideoPlayer.play()
            tVideoPlayer.visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        // onResume calls playVideo again, which sets the data source and plays anew.
        tVideoPlayer.pause()
    }

    private val onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.iAccept -> {
                // The broadcast is restricted to this app's package and carries NLService.ACCEPT
                // under NLService.KEY.
                val intent =
                    Intent(NLService.ACTION_SERVICE)
                intent.setPackage(packageName)
                intent.putExtra(
                    NLService.KEY,
                    NLService.ACCEPT
                )
                this@CallScreenActivity.sendBroadcast(intent)
                finish()
            }
            R.id.iReject -> {

                // From Android O, rejection is handed to NLService by broadcast. Older versions
                // call endCall on the reflected handle, which is skipped if that handle is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent =
                        Intent(NLService.ACTION_SERVICE)
                    intent.setPackage(packageName)
                    intent.putExtra(
                        NLService.KEY,
                        NLService.CANCEL
                    )
                    this@CallScreenActivity.sendBroadcast(intent)
                } else
                    telephonyService?.endCall()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        tVideoPlayer.stop()
        try {
            unregisterReceiver(receiver)
        } catch (e: Throwable) {
            // receiver may not have been registered
        }
    }

    // Closes the screen only when an ACTION_CALL broadcast carries REJECT under KEY. Any other
    // value or a missing key is ignored.
    inner class CallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val key = intent.getStringExtra(KEY)
            if (key == REJECT) {
                close()
            }
        }
    }

    // Stops the video before finishing; called by CallReceiver on a reject broadcast.
    fun close() {
        tVideoPlayer.stop()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Playback starts on every resume, and then a screen view labelled "CallScreenTheme
        // Screen" is reported.
        playVideo()
        Yandex.reportScreen("CallScreenTheme Screen")
    }
}
