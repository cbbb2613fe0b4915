/*
 * Checks contacts, phone-state and call-phone permissions plus notification-listener access on
 * each resume. When all are held, it starts the service and closes. Otherwise it records in type
 * which group is missing and hides the section of the group already granted. The settings button
 * first requests the runtime permissions. Once those are held or the request returns, it opens the
 * system notification-listener settings, and coming back resumes the activity so the check
 * repeats. finish and the settings jump clear AppObserver.IS_NEED_SHOW_INTER, which ParentActivity
 * reads to decide on opening ReopenAppActivity.
 */
package com.melnemex.flashcall.ui.screen.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.melnemex.flashcall.App
import com.melnemex.flashcall.AppObserver
import com.melnemex.flashcall.R
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.utils.Utils
import com.melnemex.flashcall.utils.Yandex
import kotlinx.android.synthetic.main.activity_call_permission.*
import javax.inject.Inject

class PermissionActivity : AppCompatActivity() {

    companion object {
        /**
         * The request code used with ActivityCompat.requestPermissions; onRequestPermissionsResult
         * acts only on this one.
         */
        const val RC_PERMISSION = 1

        /**
         * Values for type, naming which section is still needed; they are not request codes.
         */
        private const val NEED_REQUEST_BOTH_PERMISSIONS = 1001
        private const val NEED_REQUEST_CALL = 1002
        private const val NEED_REQUEST_NOTIFICATION = 1003
    }

    @Inject
    lateinit var repository: Repository

    private var type = NEED_REQUEST_BOTH_PERMISSIONS

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_permission)

        iClose.setOnClickListener {
            finish()
        }

        bSettings.setOnClickListener {
            startRequestPermission()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs again after the permission dialog or the system settings screen returns, so
        // granting anything there updates or closes this screen.
        checkAllPermission()
        Yandex.reportScreen("Permission Screen")

    }

    private fun checkAllPermission(){
        val hasPermissionContacts = Utils.hasPermission(this, Manifest.permission.READ_CONTACTS)
        val hasPermissionPhoneState = Utils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
        val hasPermissionCallPhone = Utils.hasPermission(this, Manifest.permission.CALL_PHONE)
        val hasPermissionNotification = Utils.isHasAccessToNotification(this)

        // For example, all three runtime permissions without notification access gives
        // NEED_REQUEST_NOTIFICATION. Notification access with any runtime permission missing gives
        // NEED_REQUEST_CALL. Neither group complete gives NEED_REQUEST_BOTH_PERMISSIONS.
        if(hasPermissionCallPhone && hasPermissionContacts && hasPermissionPhoneState && hasPermissionNotification){
            Utils.startService(this, repository)
            finish()
        } else if(hasPermissionCallPhone && hasPermissionContacts && hasPermissionPhoneState){
            type = NEED_REQUEST_NOTIFICATION
        } else if(hasPermissionNotification){
            type = NEED_REQUEST_CALL
        } else {
            type = NEED_REQUEST_BOTH_PERMISSIONS
        }

        initUserInterface()
    }

    /**
     * Sections are only ever hidden, never made visible again, so a section hidden once stays
     * hidden while the activity lives.
     */
    private fun initUserInterface(){
        when(type){
            NEED_REQUEST_BOTH_PERMISSIONS -> {

            }
            NEED_REQUEST_CALL -> {
                lNotificationAccess.visibility = View.GONE
            }
            NEED_REQUEST_NOTIFICATION -> lDialPermission.visibility = View.GONE
        }
    }

    private fun startRequestPermission(){
        // Below Android M runtime permissions are granted at install, so the flow goes straight to
        // the notification step, or closes if that access is held too.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Utils.hasPermission(this, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)){
            if(!Utils.isHasAccessToNotification(this)){
                startRequestAccessNotification()
            } else {
                finish()
            }
        } else {
            checkPermissions(RC_PERMISSION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
        }
    }

    override fun finish() {
        AppObserver.IS_NEED_SHOW_INTER = false
        super.finish()
    }

    private fun startRequestAccessNotification(){
        AppObserver.IS_NEED_SHOW_INTER = false
        startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The grant results are not read: whether granted or denied, missing notification access
        // leads to settings, and a denial is caught again by checkAllPermission on resume.
        if(requestCode == RC_PERMISSION){
            if(!Utils.isHasAccessToNotification(this)){
                startRequestAccessNotification()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Requests all given permissions in one dialog; if all are already held it finishes instead. A
     * thrown exception is only printed and the screen stays open.
     */
    private fun checkPermissions(requestCode: Int, vararg permissions: String) {
        var hasAllPermissions = true
        if (!Utils.hasPermission(this, *permissions)) {
            hasAllPermissions = false
        }
        if (!hasAllPermissions) {
            try {
                ActivityCompat.requestPermissions(this, permissions, requestCode)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } else {
            finish()
        }
    }

}
