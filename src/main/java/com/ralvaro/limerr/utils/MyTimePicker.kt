/*
 * Shows a 12-hour time dialog seeded from the given Calendar, or from now when it is null. It
 * writes the chosen hour and minute into that Calendar while keeping its date. It then logs the
 * choice and reports it with the request code, or -1 when the code is null.
 */
package com.ralvaro.limerr.utils

import android.app.TimePickerDialog
import android.content.Context

import com.ralvaro.limerr.interfaces.TimePickerCallback

import java.util.Calendar
import java.util.Locale

object MyTimePicker {
    fun starTimePicker(mContext: Context, c: Calendar?, requestCode: Int?, callback: TimePickerCallback) {
        val mCalender = Calendar.getInstance(Locale.getDefault()).takeIf { c == null } ?: c!!
        val hour = mCalender.get(Calendar.HOUR_OF_DAY)
        val minute = mCalender.get(Calendar.MINUTE)
        TimePickerDialog(mContext,
                TimePickerDialog.OnTimeSetListener { view, hours, minute ->
                    mCalender.set(Calendar.HOUR_OF_DAY, hours)
                    mCalender.set(Calendar.MINUTE, minute)
                    LogHelper.i(this.javaClass.simpleName, "hours==$hours minute==$minute")
                    callback.onTimeSelected(mCalender, requestCode ?: -1)
                }, hour, minute, false
        ).show()
    }
}
