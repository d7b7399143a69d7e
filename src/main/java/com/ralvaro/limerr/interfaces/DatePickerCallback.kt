/*
 * Receives a chosen date together with an integer request code.
 */
package com.ralvaro.limerr.interfaces

import java.util.Calendar

interface DatePickerCallback {
    fun onDateSelected(calendar: Calendar, requestCode: Int)
}
