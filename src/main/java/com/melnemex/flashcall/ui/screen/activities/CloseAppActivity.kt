/*
 * Shows the exit layout, closes itself after two seconds, and reports the screen to Yandex
 * analytics on each resume.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.melnemex.flashcall.R
import com.melnemex.flashcall.utils.Yandex

class CloseAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)

        val handler = Handler()
        // The delayed finish runs once, 2000 ms after creation.
        handler.postDelayed({ finish() }, 2000)
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("ExitApp FullScreen")
    }
}
