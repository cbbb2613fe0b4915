/*
 * Shows the privacy page bundled in the app's assets inside a WebView with a back button, and
 * reports the screen to Yandex on every resume.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.os.Bundle
import com.melnemex.flashcall.App
import com.melnemex.flashcall.R
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.utils.Yandex
import kotlinx.android.synthetic.main.activity_privacy.*
import javax.inject.Inject

class PrivacyActivity : ParentActivity() {

    @Inject
    lateinit var repository: Repository

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        // Set in onCreate so ParentActivity.onResume already sees the premium state and does not
        // send premium users to ReopenAppActivity.
        isPremium = repository.isPremium()
        initUI()
    }

    private fun initUI(){
        // The back button goes through onBackPressed, so it behaves like the system back key.
        iBack.setOnClickListener { onBackPressed() }
        web.settings.loadWithOverviewMode = true
        web.loadUrl("file:///android_asset/privacy.htm")
    }

    override fun onResume() {
        super.onResume()
        Yandex.reportScreen("Privacy Screen")
    }

}
