/*
 * Lets a screen obtain an image file from the gallery or the camera, optionally cropped, and hands
 * it to an ImagePickerCallback. The setters return the same instance for chaining, and start
 * either launches a source directly or lets the user choose one in a dialog. The host must forward
 * its onActivityResult and permission results here. Those results are routed to the crop screen,
 * to a copy into a local file, or straight to the callback. cameraFile and fileURI are set before
 * the camera launches and are read when its result returns. setResultCallback must run before any
 * result arrives, because callback is lateinit.
 */
package com.ralvaro.limerr.utils

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ImagePickerCallback
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileOutputStream

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ImagePicker {
    private var allowCropping = true
    var reqWidth = 512
    var reqHeight = 512
    private var isFixAspectRatio = true
    private var isCameraImage = false
    private var isGalleryImage = false
    private var forceUniqueNames = false
    /**
     * Where the camera writes its photo. With forceUniqueNames, saveFile also reuses it as the
     * destination for the cropped copy.
     */
    var cameraFile: File? = null
    var file: File? = null
    /**
     * Content URI for cameraFile, built with the package name as the FileProvider authority.
     * Reading it before cameraIntent or the recovery branch has set it throws.
     */
    lateinit var fileURI: Uri
    private lateinit var mContext: Context
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private lateinit var callback: ImagePickerCallback

    constructor(activity: Activity) {
        mContext = activity
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        // Throws if the fragment is not attached to a context yet.
        mContext = fragment.context!!
        this.fragment = fragment
    }

    fun setRequestedSize(requestWidth: Int, requestHeight: Int): ImagePicker {
        reqWidth = requestWidth
        reqHeight = requestHeight
        return this
    }

    fun allowCropping(allowCropping: Boolean): ImagePicker {
        this.allowCropping = allowCropping
        return this
    }

    fun isCameraImage(isCameraImage: Boolean): ImagePicker {
        this.isCameraImage = isCameraImage
        return this
    }

    fun isFixedAspectRatio(isFixAspectRatio: Boolean): ImagePicker {
        this.isFixAspectRatio = isFixAspectRatio
        return this
    }

    fun isGalleryImage(galleryImage: Boolean): ImagePicker {
        isGalleryImage = galleryImage
        return this
    }

    fun forceUniqueName(forceUniqueNames: Boolean): ImagePicker {
        this.forceUniqueNames = forceUniqueNames
        return this
    }

    fun setResultCallback(callback: ImagePickerCallback): ImagePicker {
        this.callback = callback
        return this
    }

    fun start(): ImagePicker {
        when {
            // The gallery wins when both flags are set.
            isGalleryImage -> galleryIntent()
            isCameraImage -> cameraIntent()
            else -> {
                // With neither flag set, the user picks from a list. Item 0 opens the gallery and
                // item 1 opens the camera, while any other index does nothing. The OK and Cancel
                // handlers are empty.
                MyAlertDialog(mContext).setTitle(R.string.choose_action)
                        .setItems(R.array.profile_array) { _, which ->
                            when (which) {
                                0 -> galleryIntent()
                                1 -> cameraIntent()
                            }
                        }
                        .setPositiveButton(R.string.ok) { _, _ -> }
                        .setNegativeButton(R.string.cancel) { _, _ -> }
                        .show()
            }
        }
        return this
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled, and unknown request codes are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_GALLERY) {
                if (allowCropping) {
                    // Throws if the picker returned no intent or no URI.
                    val uri = data!!.data!!
                    startCroppingActivity(uri)
                } else {
                    val uri = data!!.data!!
                    saveFile(uri)
                }
            } else if (requestCode == Constant.REQUEST_CODE_CAMERA) {
                // A new instance (the host process was recreated while the camera ran) has no
                // camera file; without unique names the photo is in the temp file.
                if (cameraFile == null && !forceUniqueNames) {
                    cameraFile = Utils.getTempFile(mContext)
                    fileURI = FileProvider.getUriForFile(mContext, mContext.packageName, cameraFile!!)
                }
                if (allowCropping) {
                    // The camera returns no data. The photo is in fileURI, which cameraIntent set
                    // on this instance, or the lines above on a new one.
                    startCroppingActivity(fileURI)
                } else {
                    // Without cropping, the captured file itself is the result and no copy is
                    // made.
                    setSuccessResult(cameraFile!!)
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                if (data != null) {
                    val result = CropImage.getActivityResult(data)
                    handleCropResult(result)
                } else {
                    // A crop result with no intent is reported as a failure with a null reason.
                    setFailureResult(null)
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the crop with unique names deletes the captured photo, so abandoned
            // captures don't pile up.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE &&
                    forceUniqueNames) {
                //if cropping cancelled, then remove camera image file
                if (cameraFile != null) {
                    cameraFile!!.delete()
                }
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passing this as the receiver lets EasyPermissions rerun cameraIntent, which is annotated
        // with request code 5, once that request is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun galleryIntent() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Launching from the fragment delivers the result to the fragment's onActivityResult
        // rather than the activity's.
        if (fragment == null) {
            activity?.startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.select_file)), Constant.REQUEST_CODE_GALLERY)
        } else {
            fragment!!.startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.select_file)), Constant.REQUEST_CODE_GALLERY)
        }
    }

    @AfterPermissionGranted(5)
    private fun cameraIntent() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // takeIf evaluates getUniqueFile first either way. The unique file is kept only when
        // forceUniqueNames is set; otherwise the temp file is used.
        cameraFile = Utils.getUniqueFile(mContext).takeIf { forceUniqueNames } ?: Utils.getTempFile(mContext)
        fileURI = FileProvider.getUriForFile(mContext, mContext.packageName, cameraFile!!)
        // EXTRA_OUTPUT makes the camera write the photo to fileURI, which is why onActivityResult
        // gets no image data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI)
        if (fragment == null) {
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA)
        } else {
            fragment!!.startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA)
        }
    }

    /**
     * Start options for cropping the selected image
     */
    fun startCroppingActivity(imageUri: Uri) {
        val builder = CropImage.activity(imageUri)
        if (isFixAspectRatio) {
            // The crop box is locked to a square; otherwise its aspect ratio is free.
            builder.setAspectRatio(1, 1)
        }
        if (fragment == null) {
            // Throws if this picker was built from neither an attached activity nor a fragment.
            builder.start(activity!!)
        } else {
            builder.start(mContext, fragment!!)
        }
    }

    /**
     * handle cropping result
     */
    private fun handleCropResult(result: CropImageView.CropResult) {
        // Success requires both no error and a non-null URI; a missing URI fails with a null
        // reason.
        if (result.error == null) {
            if (result.uri != null) {
                saveFile(result.uri)
            } else {
                setFailureResult(null)
            }
        } else {
            Log.e("AIC", "Failed to crop image", result.error)
            // The failure reason includes the crop error's message, and the full error is logged.
            setFailureResult("Image crop failed: ${result.error.message}")
        }
    }

    /**
     * copy the selected image from source path to destination path
     */
    private fun saveFile(sourceUri: Uri) {
        val sourceInputStream = mContext.contentResolver.openInputStream(sourceUri)
        // The destination depends on the settings. With forceUniqueNames and a camera photo, the
        // cropped copy overwrites cameraFile. With forceUniqueNames and no camera file, as after a
        // gallery pick, a new unique file is used. Without forceUniqueNames, the unique file is
        // discarded and the temp file is used.
        file = cameraFile
        if (!forceUniqueNames || file == null) {
            file = Utils.getUniqueFile(mContext)
            if (!forceUniqueNames) {
                file = null
            }
            if (file == null) {
                file = Utils.getTempFile(mContext)
            }
        }

        val destinationStream = FileOutputStream(file!!)
        // use closes both streams after the copy, even if the copy throws.
        sourceInputStream!!.use { input -> destinationStream.use { input.copyTo(it) } }
        setSuccessResult(file!!)
    }

    private fun setSuccessResult(imageFile: File) {
        // Throws if setResultCallback was never called.
        callback.onImagePickSuccess(imageFile)
    }

    private fun setFailureResult(failureReason: String?) {
        callback.onImagePickFail(failureReason)
    }
}
