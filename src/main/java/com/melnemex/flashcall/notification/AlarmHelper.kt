/*
 * Schedules an hourly broadcast to AlarmWakeReceiver and switches BootReceiver on or off in the
 * package manager. launchRepeatingElapsedNotification stores the PendingIntent and AlarmManager in
 * this object's fields, and cancelAlarmElapsed reads them later.
 */
package com.melnemex.flashcall.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

object AlarmHelper {

    /**
     * Both fields are null until launchRepeatingElapsedNotification runs in the current process,
     * and nothing else assigns them.
     */
    private var alarmIntentElapsed: PendingIntent? = null
    private var alarmManagerElapsed: AlarmManager? = null



    /**
     * Used as the PendingIntent request code, so each launch resolves to the same pending intent.
     */
    var ALARM_TYPE_ELAPSED = 101

    fun launchRepeatingElapsedNotification(context: Context) {
        val calendarWake = Calendar.getInstance()
        // Hours since the epoch plus one, times an hour: at 10:20 UTC the first trigger is 11:00
        // UTC.
        // Start of the next full hour
        calendarWake.timeInMillis =
            (System.currentTimeMillis() / (1000 * 60 * 60) + 1).toInt() * (1000 * 60 * 60).toLong()

        val intentWake =
            Intent(context, AlarmWakeReceiver::class.java)

        // With the same request code and intent, FLAG_UPDATE_CURRENT reuses one PendingIntent, and
        // setRepeating replaces the earlier alarm for it instead of adding a second one.
        alarmIntentElapsed = PendingIntent.getBroadcast(
            context,
            ALARM_TYPE_ELAPSED,
            intentWake,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP: wall-clock trigger that wakes the device, then hourly. From API 19
        // repeating alarms may be batched, so timing is inexact.
        alarmManagerElapsed!!.setRepeating(AlarmManager.RTC_WAKEUP, calendarWake.timeInMillis, AlarmManager.INTERVAL_HOUR, alarmIntentElapsed)
    }

    fun cancelAlarmElapsed() {
        // If launch has not run in this process, the manager is null and no alarm is canceled.
        if (alarmManagerElapsed != null) {
            alarmManagerElapsed!!.cancel(alarmIntentElapsed)
        }
    }

    /**
     * The enabled state persists across app restarts. DONT_KILL_APP keeps the running process
     * alive when the state changes.
     */
    fun enableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    fun disableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }


}
