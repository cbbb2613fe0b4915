package com.melnemex.flashcall.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Woken every hour by the alarm that AlarmHelper sets; posts the custom notification.
 */
class AlarmWakeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationHelper.sendCustomViewNotification(context)
    }
}
