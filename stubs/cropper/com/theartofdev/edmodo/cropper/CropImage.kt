// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), which is not served:
// only what ImagePicker calls, with CropImageActivity as its crop screen.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    const val CROP_IMAGE_EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X"
    const val CROP_IMAGE_EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y"
    const val CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI"
    const val CROP_IMAGE_EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR"

    fun activity(uri: Uri) = ActivityBuilder(uri)

    /**
     * The result that CropImageActivity put in its result intent.
     */
    fun getActivityResult(data: Intent) = CropImageView.CropResult(
        data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI),
        data.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT_ERROR) as Exception?
    )

    class ActivityBuilder(val source: Uri) {
        private var aspectRatioX = 0
        private var aspectRatioY = 0

        /**
         * Without an aspect ratio the whole image is kept.
         */
        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) = apply {
            this.aspectRatioX = aspectRatioX
            this.aspectRatioY = aspectRatioY
        }

        private fun getIntent(context: Context) = Intent(context, CropImageActivity::class.java)
            .putExtra(CROP_IMAGE_EXTRA_SOURCE, source)
            .putExtra(CROP_IMAGE_EXTRA_ASPECT_X, aspectRatioX)
            .putExtra(CROP_IMAGE_EXTRA_ASPECT_Y, aspectRatioY)

        fun start(activity: Activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }

        fun start(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
