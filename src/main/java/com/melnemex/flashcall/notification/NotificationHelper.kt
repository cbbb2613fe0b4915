/*
 * Posts a single notification with a custom layout whose tap opens MainActivity in a fresh task.
 * On Android 8 and later it registers the channel before notifying.
 */
package com.melnemex.flashcall.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.melnemex.flashcall.R
import com.melnemex.flashcall.ui.screen.activities.MainActivity

object NotificationHelper {
    const val CHANNEL_ID = "SportNews"

    fun sendCustomViewNotification(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is required to start an activity from a non-activity context. Combined with
        // CLEAR_TASK, it empties any existing task so MainActivity becomes its root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent =
            PendingIntent.getActivities(context, 0, arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT)
        val contentView = RemoteViews(
            context.packageName,
            R.layout.notification
        )
        // A tap on the layout's root view and a tap on the notification both fire the same
        // pendingIntent. setAutoCancel then dismisses the notification.
        contentView.setOnClickPendingIntent(R.id.llRoot, pendingIntent)
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_wallpaper)
            .setContent(contentView)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = context.getString(R.string.channel_name)
            val description: String = context.getString(R.string.channel_description)
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = description
            notificationManager?.createNotificationChannel(channel)
        }
        // Because the notification ID is fixed, each call replaces the previous notification
        // instead of adding another.
        notificationManager!!.notify(3, builder.build())
    }
}
