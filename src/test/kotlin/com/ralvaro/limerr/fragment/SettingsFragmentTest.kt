/*
 * Tests the settings screen's start-of-day and end-of-day radio buttons, whose checked state
 * follows day status read from the server. dayCalls keeps, in order, only API calls whose names
 * start with "manager-" and contain "day". The tests can therefore assert the exact sequence:
 * opening the screen checks once, and a tap checks again, saves, then checks once more to set the
 * buttons. A failing check shows its message in a dialog and no save is sent.
 */
package com.ralvaro.limerr.fragment

import android.widget.RadioButton
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.MainActivity
import com.ralvaro.limerr.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsFragmentTest : DrawerScreenTest() {

    private lateinit var activity: MainActivity
    private val start get() = activity.findViewById<RadioButton>(R.id.rbFragSettingsStartOfTheDay)
    private val end get() = activity.findViewById<RadioButton>(R.id.rbFragSettingsEndOfTheDay)

    private fun dayCalls() = calls().map { it.first }.filter { it.startsWith("manager-") && it.contains("day") }

    private fun open(): MainActivity {
        activity = openFromDrawer("Settings")
        return activity
    }

    @Test
    fun startOfDayIsSavedAndCheckedAgain() {
        logIn()
        open()
        // After the first check, end of day is the checked button.
        waitFor { end?.isChecked == true }
        assertEquals(false, start.isChecked)

        start.performClick()
        // Four calls: the check on opening, the check on tap, the save and the check after it.
        waitFor { dayCalls().size == 4 && !activity.busy() }
        assertEquals(listOf(true, false), listOf(start.isChecked, end.isChecked))
        assertEquals(listOf("manager-checkstartofday", "manager-checkstartofday", "manager-start-of-day",
            "manager-checkstartofday"), dayCalls())
        // The save sends the terminal id from the stored login data.
        assertEquals("1", calls().first { it.first == "manager-start-of-day" }.second["terminal_id"])
        assertEquals("Start of day saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun endOfDayIsSavedAndTheButtonsFollowTheServer() {
        logIn()
        open()
        waitFor { dayCalls().isNotEmpty() && end?.isChecked == true }
        start.performClick()
        waitFor { dayCalls().size == 4 && !activity.busy() }
        end.performClick()
        // The end-of-day tap adds three more calls, for seven.
        waitFor { dayCalls().size == 7 && !activity.busy() }
        assertEquals(listOf(false, true), listOf(start.isChecked, end.isChecked))
        assertEquals("End of day saved", ShadowToast.getTextOfLatestToast())
        // The three calls after the start-of-day sequence: check, save end of day, check.
        assertEquals(listOf("manager-checkstartofday", "manager-saveendofday", "manager-checkstartofday"), dayCalls().drop(4))
        // The end-of-day save sends close_program "1".
        assertEquals("1", calls().first { it.first == "manager-saveendofday" }.second["close_program"])
    }

    @Test
    fun failingCheckShowsTheMessageAndSavesNothing() {
        logIn()
        val preferenceManager = PreferenceManager(app)
        // Storing terminal id "99" makes the server answer the check with "Terminal not found".
        preferenceManager.setUserLoginData(preferenceManager.getUserLoginData()!!.copy(terminal_id = "99"))
        open()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Terminal not found", latestDialogMessage())
        // Dismissed so the wait below sees the dialog raised by the tap.
        ShadowDialog.getLatestDialog().dismiss()

        start.performClick()
        waitFor { dayCalls().size == 2 && ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Terminal not found", latestDialogMessage())
        // Only the two checks were sent: a failing check leads to no save call.
        assertEquals(listOf("manager-checkstartofday", "manager-checkstartofday"), dayCalls())
    }
}
