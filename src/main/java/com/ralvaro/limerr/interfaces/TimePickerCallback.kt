/*
 * Receives a chosen time together with an integer request code.
 */
package com.ralvaro.limerr.interfaces

import java.util.Calendar

interface TimePickerCallback {
    fun onTimeSelected(calendar: Calendar, requestCode: Int)
}
