/*
 * Feeds data-only RemoteMessage objects to MyFirebaseMessagingService and checks how it reacts to
 * whether a screen is resumed and whether a user is logged in. With a resumed screen it starts
 * OrderDetailActivity directly with the forced flag. In the background it posts a notification on
 * Constant.CHANNEL_ID whose tap opens MainActivity and then the order. When logged out it does
 * neither. onNewToken keeps the token in the user login preferences.
 */
package com.ralvaro.limerr.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.LoginActivity
import com.ralvaro.limerr.activity.MainActivity
import com.ralvaro.limerr.activity.OrderDetailActivity
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class MyFirebaseMessagingServiceTest : AppTest() {

    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * A fresh service is built and created for each message or token.
     */
    private fun service() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /**
     * The message carries only data keys (title, body, order_id), and the service is expected to
     * read all three.
     */
    private fun receive(orderId: String) = service().onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com")
        .addData("title", "New order").addData("body", "Order #$orderId").addData("order_id", orderId).build())

    @Test
    fun opensOrderInForegroundAndNotifiesInBackground() {
        logIn()
        // A resumed screen (BaseActivity) puts the app in the foreground. Its push token check
        // finds no Firebase app here, and the login goes on with an empty token.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        assertEquals("", login.get().push_token)
        // A resumed LoginActivity counts as the foreground, so order 7 is started at once and no
        // notification is posted.
        receive("7")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name to "7", started.component!!.className to started.getStringExtra("order_id"))
        assertTrue(started.getBooleanExtra("isFromNotificationOrForcefully", false))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // In the background: a notification whose tap opens the order above its parent, Main.
        login.pause()
        receive("8")
        // Once the screen is paused, no activity is started; the single notification is the only
        // result.
        assertNull(shadowOf(app).nextStartedActivity)
        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals(listOf(Constant.CHANNEL_ID, "New order", "Order #8"), listOf(notification.channelId,
            notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT)))
        // The saved intents follow the stack order: MainActivity first as the parent, then the
        // order's detail at index 1.
        val intents = shadowOf(notification.contentIntent).savedIntents
        assertEquals(listOf(MainActivity::class.java.name, OrderDetailActivity::class.java.name), intents.map { it.component!!.className })
        assertEquals("8", intents[1].getStringExtra("order_id"))
        assertTrue(intents[1].getBooleanExtra("isFromNotificationOrForcefully", false))
        val channel = notifications.getNotificationChannel(Constant.CHANNEL_ID)
        // The channel's sound is the app's sms_notification raw resource, addressed by package
        // name and resource id.
        assertEquals("android.resource://${app.packageName}/${R.raw.sms_notification}", channel.sound.toString())
    }

    @Test
    fun storesNewTokenAndIgnoresMessagesWhenLoggedOut() {
        service().onNewToken("device-token-1")
        // The token is read back from PREF_USER_LOGIN_DATA under FCM_TOKEN.
        assertEquals("device-token-1", PreferenceManager(app).getStringPreference(PreferenceManager.PREF_USER_LOGIN_DATA, PreferenceManager.FCM_TOKEN))
        // A stored push token is no login: a message shows nothing.
        receive("9")
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
