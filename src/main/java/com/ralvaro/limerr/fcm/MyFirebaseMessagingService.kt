/*
 * Handles Firebase Cloud Messaging for the app: it saves each refreshed token in preferences and
 * turns each incoming data message into either a direct launch of the order detail screen or a
 * high-priority notification. onMessageReceived fills the shared fields (notification manager,
 * sound URI, vibration pattern, message values) before calling sendNotification. sendNotification
 * and createNotificationChannel read those fields, so they must only run after onMessageReceived
 * has set them. Nothing is shown when the user is not logged in.
 */
package com.ralvaro.limerr.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.OrderDetailActivity
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.PreferenceManager

class MyFirebaseMessagingService : FirebaseMessagingService() {

    val TAG: String = MyFirebaseMessagingService::class.java.simpleName
    /**
     * Every lateinit field here is set in onMessageReceived; reading one before the first message
     * arrives throws UninitializedPropertyAccessException.
     */
    lateinit var notificationManager: NotificationManager
    lateinit var body: String
    lateinit var title: String
    lateinit var clickAction: String
    lateinit var vibrationPattern: LongArray
    lateinit var order_id: String
    var soundUri: Uri? = null

    override fun onNewToken(token: String) {
        LogHelper.e(TAG, "token: $token")
        // Overwrites any earlier token stored under FCM_TOKEN in the login data preferences.
        val preferenceManager = PreferenceManager(this)
        preferenceManager.setStringPreference(PreferenceManager.PREF_USER_LOGIN_DATA, PreferenceManager.FCM_TOKEN, token)
    }

    /**
     * Only the data map drives the result; the notification payload is logged but never displayed.
     */
    override fun onMessageReceived(remoteMemsage: RemoteMessage) {
        super.onMessageReceived(remoteMemsage)

        // Raw resource URI, used as the channel sound on Android 8+ and as the builder sound on
        // older versions.
        soundUri = "android.resource://$packageName/${R.raw.sms_notification}".toUri()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android reads this as alternating off/on milliseconds: wait 0, vibrate 100, pause 200,
        // vibrate 300, pause 400, vibrate 500.
        vibrationPattern = longArrayOf(0, 100, 200, 300, 400, 500)

        LogHelper.e(TAG, "notification==${remoteMemsage.notification}")
        LogHelper.e(TAG, "data==${remoteMemsage.data}")

        // get value of data sent by params
        title = remoteMemsage.data["title"] ?: ""
        // Missing keys become empty strings, so a message without a title or body still produces a
        // notification with blank text.
        body = remoteMemsage.data["body"] ?: ""
        clickAction = remoteMemsage.data["clickAction"] ?: ""
        order_id = remoteMemsage.data["order_id"] ?: ""

        sendNotification(title, body, clickAction, order_id)

    }

    private fun sendNotification(title: String, body: String, clickAction: String, order_id: String) {
        // Random id from 1 to 100 inclusive, used as both the notification id and the
        // PendingIntent request code. If two messages draw the same number, the later notification
        // replaces the earlier one and FLAG_UPDATE_CURRENT swaps in its extras.
        val notificationId = (1..100).random()
        val intent: Intent
        val preferenceManager = PreferenceManager(this)
        val stackBuilder = TaskStackBuilder.create(this)
        // When no user is logged in, the method returns without opening anything or posting
        // anything.
        if (preferenceManager.isUserLogin()) {
            // Created before anything is posted, since Android 8+ drops a notification whose
            // channel does not exist yet. Once a channel with this id exists, Android keeps its
            // sound, vibration and importance. Later calls do not change them.
            createNotificationChannel()
            // While this flag is true, no notification is posted; the order screen is started
            // immediately instead.
            if (Constant.ISAPPINFOREGROUND) {
                // app is visible: open the order screen directly
                intent = Intent(this@MyFirebaseMessagingService, OrderDetailActivity::class.java)
                intent.putExtra("order_id", order_id)
                intent.putExtra("isFromNotificationOrForcefully", true)
                // Starting an activity from a service context needs NEW_TASK, because there is no
                // existing activity task to join.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@MyFirebaseMessagingService.startActivity(intent)
            } else {
                intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("order_id", order_id)
                intent.putExtra("isFromNotificationOrForcefully", true)
                // Adds the manifest parent chain ahead of the order screen, so Back from it
                // returns to that parent instead of leaving the app.
                stackBuilder.addNextIntentWithParentStack(intent)
                val pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
                val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this@MyFirebaseMessagingService, Constant.CHANNEL_ID)
                        .setSmallIcon(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.img_notification_icon else R.mipmap.ic_launcher)
                        .setColor(ContextCompat.getColor(this@MyFirebaseMessagingService, R.color.colorAccent))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setVibrate(vibrationPattern)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(NotificationCompat.BigTextStyle()
                                .bigText(body))
                notificationManager.notify(notificationId, notificationBuilder.build())
            }
        }
    }

    /**
     * Relies on notificationManager, vibrationPattern and soundUri already being set. Below
     * Android 8 it only builds the audio attributes and creates no channel.
     */
    private fun createNotificationChannel() {
        val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
        // if android version is android O or higher then we need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.app_name)
            val notificationChannel = NotificationChannel(Constant.CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lightColor = ContextCompat.getColor(this@MyFirebaseMessagingService, R.color.colorMain)
            notificationChannel.vibrationPattern = vibrationPattern
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel.setSound(soundUri, audioAttributes)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

}
