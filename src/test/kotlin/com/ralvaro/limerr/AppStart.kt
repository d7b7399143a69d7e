/*
 * Runs the splash screen under Robolectric against the local store API server and moves the main
 * looper's clock on by 2.1 seconds. It then builds whatever activity the splash started and prints
 * the server's URL and that screen's name.
 */
package com.ralvaro.limerr

import android.app.Activity
import android.content.Intent
import com.ralvaro.limerr.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * README's start: the app under Robolectric against the API stand-in, from the launcher intent to
 * its first real screen, which it prints.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Posted work due within the next 2100 ms runs now, including whatever starts the next
        // activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        val next = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(next.component!!.className) as Class<Activity>
        activity = Robolectric.buildActivity(screen, next).setup().get()
        // Even with a condition that is already true, the main looper is idled once before
        // returning.
        waitFor { true }
        println("API stand-in: " + System.getProperty("limerr.api.base_url"))
        println("Showing: " + activity.javaClass.simpleName)
    }
}
