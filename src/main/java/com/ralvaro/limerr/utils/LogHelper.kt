/*
 * Thin wrappers over android.util.Log; printStackTrace logs a throwable's full stack trace as an
 * error under the tag LogHelper.
 */
package com.ralvaro.limerr.utils

import android.util.Log

object LogHelper {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun printStackTrace(e: Throwable) {
        Log.e("LogHelper", Log.getStackTraceString(e))
    }
}
