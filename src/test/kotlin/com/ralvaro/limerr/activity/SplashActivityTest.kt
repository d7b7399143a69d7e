/*
 * Checks SplashActivity's delayed start: with nothing stored it opens LoginActivity, and a splash
 * that is left and destroyed before the delay starts nothing. launch starts it with a launcher
 * intent and then runs the main looper past the delay.
 */
package com.ralvaro.limerr.activity

import android.content.Intent
import com.ralvaro.limerr.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class SplashActivityTest : AppTest() {

    private fun launch(): SplashActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Runs main-looper tasks due within 2100 ms, so the delayed start has already run when the
        // test checks.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS)
        return activity
    }

    @Test
    fun opensLoginWithNothingStored() {
        val activity = launch()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun leftBeforeTheDelayStartsNothing() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.get().onBackPressed()
        // The activity is driven all the way to destroy before the clock moves; the app-wide start
        // queue is checked because the activity is gone.
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
