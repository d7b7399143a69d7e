/*
 * Drives the date and time pickers through Robolectric dialogs. Each test opens a picker and
 * checks the values the dialog starts with, then changes them and presses OK. Last, it checks what
 * reached the callback: which calendar came back, its value and the request code.
 */
package com.ralvaro.limerr.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.interfaces.DatePickerCallback
import com.ralvaro.limerr.interfaces.TimePickerCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

class PickersTest : AppTest() {

    /**
     * Each callback call as (calendar, request code), in call order. JUnit builds a new instance
     * for every test, so the list starts empty in each.
     */
    private val selected = ArrayList<Pair<Calendar, Int>>()
    /**
     * Uses HH, so hours are compared on a 24-hour clock.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * The month counts from 0 as in Calendar, so 4 is May. set() leaves the milliseconds at the
     * current time's value.
     */
    private fun calendar(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) =
        Calendar.getInstance().apply { set(year, month, day, hour, minute, second) }

    private fun pressOk() {
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the queued main-looper work, so the button's click handling and the callback have
        // finished before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun datePickerOpensOnTheCalendarAndSetsIt() {
        val activity = helperHostActivity()
        val callback = object : DatePickerCallback {
            override fun onDateSelected(calendar: Calendar, requestCode: Int) { selected.add(calendar to requestCode) }
        }
        val calendar = calendar(2024, 4, 10, 15, 30, 20)
        val from = calendar(2024, 4, 1, 0, 0, 0)
        MyDatePicker.starDatePicker(activity, calendar, from, 5, false, 0, 0, 0, callback)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(listOf(2024, 4, 10), dialog.datePicker.run { listOf(year, month, dayOfMonth) })
        assertEquals(from.timeInMillis, dialog.datePicker.minDate)
        dialog.updateDate(2024, 5, 1)
        pressOk()
        // The picker fills in the caller's own calendar object rather than a new one.
        assertSame(calendar, selected[0].first)
        // updateDate(2024, 5, 1) is June 1 because its month counts from 0, so it prints as
        // 2024-06-01. The time of day is reset to 00:00:00.
        assertEquals("2024-06-01 00:00:00" to 5, format.format(calendar.time) to selected[0].second)

        // Edit mode opens on the given date, whose month counts from 1; no request code is -1.
        MyDatePicker.starDatePicker(activity, calendar, null, true, 2023, 3, 15, callback)
        pressOk()
        assertEquals("2023-03-15 00:00:00" to -1, format.format(selected[1].first.time) to selected[1].second)
    }

    @Test
    fun timePickerOpensOnTheCalendarAndSetsIt() {
        val activity = helperHostActivity()
        val calendar = calendar(2024, 4, 10, 9, 30, 20)
        MyTimePicker.starTimePicker(activity, calendar, null, object : TimePickerCallback {
            override fun onTimeSelected(calendar: Calendar, requestCode: Int) { selected.add(calendar to requestCode) }
        })
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The shadow exposes the hour and minute the dialog was built with, taken here from
        // calendar.
        assertEquals(9 to 30, shadowOf(dialog).hourOfDay to shadowOf(dialog).minute)
        dialog.updateTime(14, 45)
        pressOk()
        assertSame(calendar, selected.single().first)
        // Only the hour and minute change. The date and the 20 seconds stay from the original
        // calendar, and the request code is -1 because none was passed.
        assertEquals("2024-05-10 14:45:20" to -1, format.format(calendar.time) to selected.single().second)
    }
}
