/*
 * Reports a picked video's file path, or a failure with a reason.
 */
package com.ralvaro.limerr.interfaces

interface VideoPickerCallback {
    fun onVideoPickSuccess(filePath: String)
    fun onVideoPickFail(failureReason: String)
}
