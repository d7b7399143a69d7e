/*
 * Reports a picked image file, or a failure with an optional reason.
 */
package com.ralvaro.limerr.interfaces

import java.io.File

interface ImagePickerCallback {
    fun onImagePickSuccess(imageFile: File)
    fun onImagePickFail(failureReason: String?)
}
