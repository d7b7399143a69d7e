/*
 * Logs in through LoginActivity's form with the remember option kept or turned off, then launches
 * SplashActivity and reports which screen it starts. With remember kept, splash opens
 * MainActivity. With it off, splash opens LoginActivity and the stored login flag and data are
 * cleared. Both runs share the app's stored preferences in order, so the second login replaces
 * what the first one stored.
 */
package com.ralvaro.limerr.activity

import android.content.Intent
import android.widget.EditText
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class SplashRememberMeTest : AppTest() {

    private fun loginThroughScreen(remember: Boolean) {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        // The option is expected to start out on, so one click turns it off and no click keeps it.
        if (!remember) login.findViewById<android.view.View>(R.id.llLoginRememberPassowrd).performClick()
        login.findViewById<EditText>(R.id.etLoginUsername).setText("manager")
        login.findViewById<EditText>(R.id.etLoginPassword).setText("manager123")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        // The login screen finishing is the sign that the login succeeded and its data was stored.
        waitFor { login.isFinishing }
    }

    private fun splashOpens(): String {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        // Runs main-looper tasks due within 2100 ms so splash has made its choice, then returns
        // the class name of the activity it started.
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun opensMainWhenRememberedElseForgetsLoginAndOpensLogin() {
        loginThroughScreen(remember = true)
        assertEquals(MainActivity::class.java.name, splashOpens())

        loginThroughScreen(remember = false)
        assertEquals(LoginActivity::class.java.name, splashOpens())
        assertFalse(PreferenceManager(app).isUserLogin())
        assertNull(PreferenceManager(app).getUserLoginData())
    }
}
