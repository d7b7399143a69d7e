package com.ralvaro.limerr

import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.stub.StoreApiServer
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.PreferenceManager
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the store API stand-in on 127.0.0.1, the app pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StoreApiServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StoreApiServer()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start())
        ApiClient.mContext = app
        Constant.cancelOrderReasonArrayList.clear()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Runs the main looper until the condition holds: API answers arrive from an IO thread.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(10)
        }
    }

    /** Runs [action] with the device offline. */
    fun offline(action: () -> Unit) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        try { action() } finally { shadowOf(connectivity).setActiveNetworkInfo(network) }
    }

    /** Runs [action], then throws what an API callback left uncaught meanwhile (on a device it ends the app). */
    fun failingOnUncaught(action: () -> Unit) {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try { action() } finally { RxJavaPlugins.setErrorHandler(null) }
        errors.firstOrNull()?.let { throw it }
    }

    /**
     * Logs in through the API as LoginActivity does, storing what it stores.
     */
    fun logIn(username: String = "manager", password: String = "manager123") {
        val data = ApiClient.getClient().managerlogin(hashMapOf("username" to username, "password" to password,
            "device_type" to "2", "device_token" to "")).blockingFirst().body()!!.data!!
        val preferenceManager = PreferenceManager(app)
        preferenceManager.setUserLoginData(data)
        preferenceManager.setUserToken(data.user_token!!)
        preferenceManager.setBoolPreference(PreferenceManager.PREF_EXTRA, PreferenceManager.REMEMBER_ME, true)
        preferenceManager.setLanguage("en")
    }
}
