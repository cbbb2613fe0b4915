/*
 * Base activity that, on each resume, opens ReopenAppActivity when AppObserver.IS_NEED_SHOW_INTER
 * is set and isPremium is false, then clears the flag.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.melnemex.flashcall.AppObserver

abstract class ParentActivity : AppCompatActivity() {

    companion object

    /**
     * The JvmName rename keeps the generated setter from clashing with setPremium on the JVM.
     */
    @set:JvmName("setPremiumValue") var isPremium: Boolean = false
    fun setPremium(value: Boolean) { isPremium = value }

    override fun onResume() {
        super.onResume()
        if(AppObserver.IS_NEED_SHOW_INTER && !isPremium) launchReopen()
        // Cleared even for premium users, so a pending reopen is dropped, not deferred.
        AppObserver.IS_NEED_SHOW_INTER = false
    }

    private fun launchReopen(){
        startActivity(Intent(this, ReopenAppActivity::class.java))
    }

}
