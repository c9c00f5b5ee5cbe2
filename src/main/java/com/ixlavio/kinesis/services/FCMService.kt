/*
 * Turns incoming push messages into notifications that open KinesisActivity when tapped. The
 * messaging framework calls onNewToken and onMessageReceived. onMessageReceived logs the sender
 * and the data payload, then passes the message to sendNotification. sendNotification copies each
 * data entry into the activity intent as an extra and wraps that intent in a one-shot pending
 * intent. It then makes sure the channel named by channel_id exists, and posts a notification only
 * when the message has a notification part.
 */
package com.ixlavio.kinesis.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.views.activities.KinesisActivity

//Receives downstream messages and logs refreshed device tokens
class FCMService: FirebaseMessagingService()
{
    //curent token has changed
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LoggingService.sharedService.Log("Refreshed token: $token")
    }

    //message has been received
    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        LoggingService.sharedService.Log("From: ${msg.from}")
        LoggingService.sharedService.Log("Notification Message Body: ${msg.data}")
        sendNotification(msg)
    }

    //show message that is intended for the user
    private fun sendNotification(remoteMessage: RemoteMessage) {
        var incomingIntent = Intent(this, KinesisActivity::class.java).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // Each data pair becomes an extra under the same key, so a payload of {"type":"alert"}
        // reaches KinesisActivity as the extra "type" with the value "alert".
        for ((key, value) in remoteMessage.data) {
            LoggingService.sharedService.Log("Adding $key - $value")
            incomingIntent.putExtra(key, value)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every message reuses one pending intent
        // and replaces its extras with the latest ones, and FLAG_ONE_SHOT lets that intent fire
        // once.
        var incomingPendingIntent = PendingIntent.getActivity(
                this,
                0, incomingIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        createNotificationChannel()

        val channelId: String = getString(R.string.channel_id)
        val channelName: String = getString(R.string.channel_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        // Data-only messages, which have no notification part, end here: they are logged and their
        // intent is built, but nothing is shown.
        remoteMessage.notification?.let {
            val builder = NotificationCompat.Builder(this, channelId)
            .setContentText(it.body)
            .setContentTitle(it.title)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setAutoCancel(true)
            .setContentIntent(incomingPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26. Registering the id createNotificationChannel made
            // again changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(channelId, channelName, importance)
                manager.createNotificationChannel(notificationChannel)
            }

            // With the fixed id 0, a later message replaces the notification already showing
            // instead of adding a second one.
            manager.notify(0, builder.build())
        }
    }

    //create a channel where messages can be received
    fun createNotificationChannel() {
        // Below API 26 there are no channels, so this does nothing and NotificationCompat ignores
        // the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_id)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Registered under channel_id, the id sendNotification posts to.
            val mChannel = NotificationChannel(descriptionText, name, importance)
            mChannel.description = description
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}
