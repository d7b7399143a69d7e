/*
 * Drives MainActivity under Robolectric with a session from logIn, checking the drawer and its
 * rows, logout, back-to-exit and the user-data broadcast. Each test logs in and then calls launch.
 * launch builds the activity through setup and takes the OrderDetailActivity start that the app
 * forces, so later reads of nextStartedActivity see only starts the test itself causes. Helpers
 * read the drawer's RecyclerView, the fragment in frameLayout and the frame's translationX, which
 * stands for the drawer's state: zero when closed, positive when it slides from the left, negative
 * from the right. Row positions depend on the login: the default user gets five rows and the
 * cashier four.
 */
package com.ralvaro.limerr.activity

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.fragment.OrdersFragment
import com.ralvaro.limerr.fragment.ProductsFragment
import com.ralvaro.limerr.fragment.SettingsFragment
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** A phone-sized screen, so the drawer shows all its rows. */
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest : AppTest() {

    /**
     * Reassigned by every launch, so in a test that launches twice the helpers read the second
     * activity.
     */
    private lateinit var activity: MainActivity

    /** Opens Main as the app does; Orders' pending tab then opens the last pending order, which is taken off the queue. */
    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Peeking leaves the start in the queue, so the next line can take it once it has arrived.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Taking the forced start off the queue here keeps it out of every test's own
        // nextStartedActivity checks.
        val forced = shadowOf(activity).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, forced.component!!.className)
        assertTrue(forced.getBooleanExtra("isFromNotificationOrForcefully", false))
    }

    /**
     * Runs main-looper tasks due within one second, so drawer animations and click handlers have
     * finished before the next assertion.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    private fun rows() = activity.findViewById<RecyclerView>(R.id.rvNavigationDrawer)

    private fun rowTitles() = (0 until rows().adapter!!.itemCount).map {
        rows().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvItemNavigationDrawer).text.toString()
    }

    private fun clickRow(position: Int) {
        rows().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * The !! makes the test fail if frameLayout holds no fragment.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.frameLayout)!!

    /**
     * The icon belongs to the shown fragment's view, so after switching fragments it must be
     * looked up again, which is why this is a function.
     */
    private fun toolbarIcon() = shown().requireView().findViewById<View>(R.id.ivLayoutToolbarStart)

    private fun contentShift(): Float = activity.findViewById<View>(R.id.frameLayout).translationX

    private fun dialogMessage(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * position must be the Logout row: 4 when Settings is listed, 3 without it. The confirm dialog
     * is returned so callers can wait for a different dialog to appear.
     */
    private fun confirmLogout(position: Int): Dialog {
        clickRow(position)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.are_you_sure_you_want_to_logout), dialogMessage(confirm))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return confirm
    }

    @Test
    fun showsOrdersAndDrawerThatOpensFragments() {
        logIn()
        launch()
        assertTrue(shown() is OrdersFragment)
        assertEquals("Maria", activity.findViewById<TextView>(R.id.tvNavDrawerUsername).text.toString())
        assertEquals("Version 1.0.9", activity.findViewById<TextView>(R.id.tvNavDrawerAppVersion).text.toString())
        assertEquals(0f, contentShift())

        // The first icon tap opens the drawer; choosing row 1 then shows ProductsFragment and
        // closes it, and the icon toggles it open and shut again.
        toolbarIcon().performClick()
        idle()
        assertTrue(contentShift() > 0)
        clickRow(1)
        assertTrue(shown() is ProductsFragment)
        assertEquals(0f, contentShift())
        toolbarIcon().performClick()
        idle()
        assertTrue(contentShift() > 0)
        toolbarIcon().performClick()
        idle()
        assertEquals(0f, contentShift())

        // Both the terms and the privacy links are expected to open the same privacy_policy_url.
        for (link in listOf(R.id.tvNavDrawerTOS, R.id.tvNavDrawerPP)) {
            activity.findViewById<View>(link).performClick()
            val browser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(activity.getString(R.string.privacy_policy_url), browser.dataString)
        }
    }

    @Test
    fun logsOutThroughConfirmDialog() {
        logIn()
        launch()
        confirmLogout(4)
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The endpoint name of the last recorded request must be logout, so no other call may
        // follow it.
        assertEquals("logout", server.requests.last().first)
        assertFalse(PreferenceManager(app).isUserLogin())
        assertNull(PreferenceManager(app).getUserLoginData())
    }

    @Test
    fun failingLogoutShowsMessageAndKeepsSession() {
        logIn()
        launch()
        // Logging out once directly through ApiClient ends the session first, so the screen's own
        // logout is then answered with the message asserted below.
        ApiClient.getClient().logout(hashMapOf(), hashMapOf()).blockingFirst()
        val confirm = confirmLogout(4)
        // The error arrives as a new dialog; waiting on identity with the confirm dialog keeps the
        // test from reading the confirm's own message.
        waitFor { ShadowDialog.getLatestDialog() !== confirm }
        assertEquals("Unauthenticated.", dialogMessage(ShadowDialog.getLatestDialog()))
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(PreferenceManager(app).isUserLogin())
    }

    @Test
    fun settingsRowOnlyForBusiness3AndRowsMappedById() {
        logIn()
        launch()
        val orders = activity.getString(R.string.orders)
        val products = activity.getString(R.string.products)
        val categories = activity.getString(R.string.categories)
        val logout = activity.getString(R.string.logout)
        // The default login lists Settings at position 3, between Categories and Logout, and
        // clicking that row shows SettingsFragment.
        assertEquals(listOf(orders, products, categories, activity.getString(R.string.settings), logout), rowTitles())
        clickRow(3)
        assertTrue(shown() is SettingsFragment)

        // Relaunching as the cashier drops the Settings row, so Logout moves from position 4 to 3.
        logIn("cashier", "cashier123")
        launch()
        assertEquals(listOf(orders, products, categories, logout), rowTitles())
        confirmLogout(3)
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun drawerSlidesFromTheRightForArabic() {
        logIn()
        PreferenceManager(app).setLanguage(app.getString(R.string.ar))
        launch()
        toolbarIcon().performClick()
        idle()
        // With Arabic stored, the drawer comes from the right, so the content shifts to a negative
        // x.
        assertTrue(contentShift() < 0)
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        logIn()
        launch()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Moving the clock past two seconds makes the next press count as a first press again.
        // Only the third press, within the window after the second, finishes the activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun userDataBroadcastReloadsUserWhileResumed() {
        // The manager is a JVM-wide singleton that still holds earlier tests' resumed activities: start a fresh one.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        logIn()
        launch()
        // Logging in as the cashier changes the stored user. The broadcast makes the resumed Main
        // reload it, so the name changes from Maria to Carl.
        logIn("cashier", "cashier123")
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(Constant.USERDATA))
        idle()
        assertEquals("Carl", activity.userData.name)
    }
}
