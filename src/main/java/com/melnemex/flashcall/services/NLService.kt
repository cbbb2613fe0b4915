/*
 * Shows a custom incoming-call screen and relays the user's answer or decline back to the system
 * dialer. Two paths can launch the screen: a posted notification from the dialer packages, and a
 * RINGING phone-state broadcast that carries a number. Both paths look up a theme through the
 * repository, then start CallScreenActivity. From the dialer notification the service keeps the
 * accept and reject PendingIntents. NLServiceReceiver fires one of them when a command broadcast
 * arrives, and the time of that firing briefly suppresses relaunching the screen.
 */
package com.melnemex.flashcall.services

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.melnemex.flashcall.App
import com.melnemex.flashcall.repository.Repository
import com.melnemex.flashcall.ui.screen.activities.CallScreenActivity
import com.melnemex.flashcall.utils.Utils

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class NLService : NotificationListenerService() {

    private val receiver = IncomingCallReceiver()
    /**
     * Both fields are replaced on every matching dialer notification and read later by call() and
     * cancel(), so they always refer to the latest notification seen.
     */
    private var acceptIntent: PendingIntent? = null
    private var rejectIntent: PendingIntent? = null
    private val compositeDisposable = CompositeDisposable()
    private lateinit var nlServiceReceiver: NLServiceReceiver
    @Inject
    lateinit var keyStorage: Repository

    @Inject
    lateinit var repository: Repository

    /**
     * Stamped by call() and cancel(), and compared in onNotificationPosted so that a notification
     * reposted just after an answer or decline does not reopen the screen.
     */
    private var lastTimeAction: Long = 0
    override fun onCreate() {
        (applicationContext as App).component.inject(this)
        super.onCreate()
        Log.i(TAG, "onCreate")
        nlServiceReceiver = NLServiceReceiver()
        val filter = IntentFilter()
        filter.addAction(ACTION_SERVICE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the command receiver is registered as not exported, so only
            // broadcasts from this app's own process can reach it.
            registerReceiver(nlServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(nlServiceReceiver, filter)
        }
        val phoneStateFilter = IntentFilter()
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(receiver, phoneStateFilter)
    }


    fun loadLiveScreen(number: String) {

        // Each value the lookup emits starts CallScreenActivity in a new, cleared task. A service
        // has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed.
        val disposableMain = repository.getCallScreenTheme(number)
            .subscribe({ theme ->
                val intent = Intent(this@NLService, CallScreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }, { error ->

            })
        // Kept so that onDestroy can dispose of lookups that are still pending.
        compositeDisposable.add(disposableMain)

    }


    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        // Disposing before the receivers are unregistered stops a pending lookup from launching
        // the screen after teardown.
        compositeDisposable.dispose()
        unregisterReceiver(nlServiceReceiver)
        unregisterReceiver(receiver)
    }

    @SuppressLint("NewApi")
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        Log.e(TAG, sbn.packageName)
        if (sbn.packageName == "com.android.incallui" || sbn.packageName == "com.android.dialer") {
            if (!keyStorage.isCallerEnabled) return
            if (Utils.checkPermission(this) && Utils.isHasAccessToNotification(this)) {
                if (keyStorage.callerDefaultTheme == -1) return
                // Cleared first so that an intent from an earlier call cannot be sent for this one
                // if the new notification has no matching action.
                acceptIntent = null
                rejectIntent = null
                try {
                    // A notification with fewer than two actions throws an index exception here.
                    // The catch block below only logs it.
                    val actions = sbn.notification.actions
                    var acceptTitle: String? = null
                    var rejectTitle: String? = null
                    if (actions != null) {
                        // The dialer notification lists the reject action first and the accept action second
                        rejectTitle = "" + actions[0].title
                        acceptTitle = "" + actions[1].title

                        for (action in actions) {
                            // Titles are compared case-insensitively. If both titles are equal,
                            // every action takes the first branch and rejectIntent stays null.
                            if (action.title.toString().equals(acceptTitle, ignoreCase = true)) {
                                acceptIntent = action.actionIntent
                            } else if (action.title.toString().equals(rejectTitle, ignoreCase = true)) {
                                rejectIntent = action.actionIntent
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Example: if cancel() ran at t=10000 ms, a repost at 11500 skips the
                        // launch, because 12000 is not less than 11500. A repost at 12500 launches
                        // the screen.
                        if (lastTimeAction + 2000 < System.currentTimeMillis()) {
                            loadLiveScreen("-1")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }


    /**
     * Stamps the action time even when no accept intent was captured, which still suppresses
     * relaunching for two seconds.
     */
    private fun call() {
        try {
            this.lastTimeAction = System.currentTimeMillis()
            if (this.acceptIntent != null) {
                this.acceptIntent!!.send()
            }
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }

    }

    /**
     * Mirrors call() for the decline action. A PendingIntent that was already cancelled is logged
     * and ignored.
     */
    private fun cancel() {
        try {
            this.lastTimeAction = System.currentTimeMillis()
            if (this.rejectIntent != null) {
                this.rejectIntent!!.send()
            }
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }

    }


    override fun onNotificationRemoved(sbn: StatusBarNotification) {

    }

    private var mListenerConnected: Boolean = false

    override fun onListenerConnected() {
        Log.i(TAG, "Listener connected")
        mListenerConnected = true

    }

    override fun onBind(intent: Intent): IBinder? {
        return super.onBind(intent)
    }

    /**
     * On Android 7.0 and later the service asks the system to rebind it right away rather than
     * stay disconnected.
     */
    override fun onListenerDisconnected() {
        Log.i(TAG, "Listener disconnected")
        mListenerConnected = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(ComponentName(this, NLService::class.java))
        }

    }


    /**
     * Handles ACTION_SERVICE broadcasts. The KEY extra selects answering (ACCEPT) or declining
     * (CANCEL), and any other value is ignored.
     */
    inner class NLServiceReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(KEY) == ACCEPT) {
                call()
            } else if (intent.getStringExtra(KEY) == CANCEL) {
                cancel()
            }
        }
    }

    inner class IncomingCallReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.e(TAG, "onReceive")
            try {
                val stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                // stateStr can be null. Kotlin's nullable equals returns false in that case, so
                // neither branch runs.
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING, ignoreCase = true)) {
                    if (keyStorage.isCallerEnabled &&
                        (Utils.checkPermission(context) && Utils.isHasAccessToNotification(context))
                    ) {
                        if (keyStorage.callerDefaultTheme != -1) {
                            if (intent.extras != null) {
                                val number = intent.extras!!.getString(TelephonyManager.EXTRA_INCOMING_NUMBER)
                                // A missing or empty number skips this launch, which leaves the
                                // dialer notification path as the only trigger.
                                if (!TextUtils.isEmpty(number)) {
                                    loadLiveScreen(number!!)
                                }
                            }
                        }
                    }
                }
                // Once the call is answered or ends, a REJECT command goes out on
                // CallScreenActivity's action for any receiver of it.
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK, ignoreCase = true) || stateStr.equals(
                        TelephonyManager.EXTRA_STATE_IDLE,
                        ignoreCase = true
                    )
                ) {
                    val intent = Intent(CallScreenActivity.ACTION_CALL)
                    intent.putExtra(CallScreenActivity.KEY, CallScreenActivity.REJECT)
                    context.sendBroadcast(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    companion object {

        private val TAG = NLService::class.java.simpleName

        const val ACTION_SERVICE = "com.security.antivirus.NOTIFICATION_LISTENER_SERVICE"
        const val ACCEPT = "ic_accept"
        const val CANCEL = "cancel"
        const val KEY = "command"
        const val NOTIFICATION_ID = 1

        /**
         * Returns true only when the caller feature is enabled and notification access is granted.
         * The enabled flag is checked first.
         */
        fun canStartService(context: Context, repository: Repository): Boolean {
            return if (!repository.isCallerEnabled) {
                false
            } else Utils.isHasAccessToNotification(context)

        }
    }

}
