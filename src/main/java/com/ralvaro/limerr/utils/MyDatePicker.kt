/*
 * Shows a date dialog starting at the given Calendar, or at today when it is null. The picked date
 * is written into that same Calendar at midnight and reported with the request code, or -1 when
 * the code is null. Edit mode jumps to a given date; otherwise an optional earliest date limits
 * the choice.
 */
package com.ralvaro.limerr.utils

import android.app.DatePickerDialog
import android.content.Context

import com.ralvaro.limerr.interfaces.DatePickerCallback

import java.util.Calendar
import java.util.Locale

object MyDatePicker {
    fun starDatePicker(mContext: Context, c: Calendar?, requestCode: Int?,
                       isEditMode: Boolean, year: Int, month: Int, day: Int, callback: DatePickerCallback) {
        // Same as the full version, but with no minimum date.
        starDatePicker(mContext, c, null, requestCode, isEditMode, year, month, day, callback)
    }

    fun starDatePicker(mContext: Context, c: Calendar?, mFromDate: Calendar?, requestCode: Int?,
                       isEditMode: Boolean, year: Int, month: Int, day: Int, callback: DatePickerCallback) {
        // A caller's Calendar is mutated in place when the date is picked.
        val mCalender = Calendar.getInstance(Locale.US).takeIf { c == null } ?: c!!
        val year2 = mCalender.get(Calendar.YEAR)
        val month2 = mCalender.get(Calendar.MONTH)
        val day2 = mCalender.get(Calendar.DAY_OF_MONTH)
        datePickerDialog = DatePickerDialog(mContext,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    mCalender.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                    callback.onDateSelected(mCalender, requestCode ?: -1)
                }, year2, month2, day2)
        if (isEditMode) {
            // The month argument is 1-based: month 3 becomes index 2, which is March. The minimum
            // date is not applied in edit mode.
            datePickerDialog.updateDate(year, (month - 1), day)
        } else if (mFromDate != null) {
            datePickerDialog.datePicker.minDate = mFromDate.timeInMillis
        }
        datePickerDialog.show()
    }

    /**
     * Holds the last dialog shown. Reading it before the first call throws.
     */
    lateinit var datePickerDialog: DatePickerDialog
}
