/*
 * Drives the login screen under Robolectric against the local store API server, filling the two
 * fields and clicking the login button as a user would. The tests cover the successful path to the
 * main screen, with what is stored and sent. They also cover the field and connection checks that
 * send nothing, a server rejection, and the toggles of the password eye and the remember-me row.
 */
package com.ralvaro.limerr.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    private lateinit var activity: LoginActivity

    private fun launch() {
        // setup runs create, start and resume, so the layout and its listeners exist before any
        // field is read.
        activity = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    private fun login(username: String, password: String) {
        field(R.id.etLoginUsername).setText(username)
        field(R.id.etLoginPassword).setText(password)
        // Both fields are set before each click, so every attempt replaces the previous text.
        activity.findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    /**
     * Reads the alert dialog's message view as text.
     */
    private fun dialogMessage(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * The remember-me image is the view's background, checked by the drawable resource it was
     * created from.
     */
    private fun rememberImage() = shadowOf(activity.findViewById<android.view.View>(R.id.ivLoginRememberPassowrd).background).createdFromResId

    @Test
    fun logsInAndOpensMain() {
        launch()
        login("manager", "manager123")
        // The API answer arrives from an IO thread, so the test waits until the screen finishes
        // instead of idling once.
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast())
        // single fails unless exactly one request reached the server, so a retried or doubled
        // login would fail the test.
        val sent = server.requests.single()
        assertEquals("managerlogin", sent.first)
        assertEquals(mapOf("username" to "manager", "password" to "manager123", "device_type" to "2", "device_token" to ""), sent.second)
        val prefs = PreferenceManager(app)
        assertEquals("Maria", prefs.getUserLoginData()!!.name)
        assertTrue(prefs.getUserToken()!!.isNotEmpty())
        assertTrue(prefs.getBoolPreference(PreferenceManager.PREF_EXTRA, PreferenceManager.REMEMBER_ME))
    }

    @Test
    fun checksUsernameThenPasswordThenConnectionAndSendsNothing() {
        launch()
        login("", "")
        // The username is checked first: with both fields empty, only the username field shows an
        // error.
        assertEquals(activity.getString(R.string.err_enter_username), field(R.id.etLoginUsername).error)
        assertNull(field(R.id.etLoginPassword).error)
        // Blanks count as empty because the check trims.
        login("  ", "manager123")
        assertEquals(activity.getString(R.string.err_enter_username), field(R.id.etLoginUsername).error)
        login("manager", "")
        // A field that now passes has its earlier error cleared.
        assertNull(field(R.id.etLoginUsername).error)
        assertEquals(activity.getString(R.string.err_enter_the_password), field(R.id.etLoginPassword).error)
        // No dialog so far, because the field checks stop the login before any alert.
        assertNull(ShadowDialog.getLatestDialog())

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(null)
        login("manager", "manager123")
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.no_internet_connection), dialogMessage(ShadowDialog.getLatestDialog()))
        // While offline nothing reaches the server and the screen stays open.
        assertTrue(server.requests.isEmpty())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failingLoginShowsServerMessageAndStoresNothing() {
        launch()
        login("manager", "wrong")
        // The rejection arrives asynchronously, so the test waits for the dialog to appear.
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("Invalid username or password", dialogMessage(ShadowDialog.getLatestDialog()))
        assertNull(shadowOf(activity).nextStartedActivity)
        // A failed login leaves no stored session.
        assertFalse(PreferenceManager(app).isUserLogin())
    }

    @Test
    fun eyeMasksAndUnmasksPasswordAndRememberRowSwitchesImages() {
        launch()
        val password = field(R.id.etLoginPassword)
        val eye = activity.findViewById<android.widget.ImageView>(R.id.ivLoginPassword)
        password.setText("secret")
        // The password starts masked with the shared PasswordTransformationMethod instance.
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        eye.performClick()
        assertNotSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        // Each tap flips both the mask and the eye icon, between ic_visibility_on and
        // ic_visibility_off.
        assertEquals(R.drawable.ic_visibility_on, shadowOf(eye.drawable).createdFromResId)
        eye.performClick()
        assertSame(PasswordTransformationMethod.getInstance(), password.transformationMethod)
        assertEquals(R.drawable.ic_visibility_off, shadowOf(eye.drawable).createdFromResId)

        val row = activity.findViewById<android.view.View>(R.id.llLoginRememberPassowrd)
        // Remember-me starts on, and each tap on the row flips its image.
        assertEquals(R.drawable.img_remember_password_true, rememberImage())
        row.performClick()
        assertEquals(R.drawable.img_remember_password_false, rememberImage())
        row.performClick()
        assertEquals(R.drawable.img_remember_password_true, rememberImage())
    }
}
