/*
 * Lets a host activity or fragment get a video file path, either picked from the gallery or
 * recorded with the camera, and reports the outcome through a VideoPickerCallback. A caller
 * configures it with the chained setters, must set the callback, then calls start, which launches
 * the chosen intent directly or asks the user in a dialog. The host has to forward its
 * onActivityResult and onRequestPermissionsResult calls here: the first checks the returned path
 * and size, and the second lets EasyPermissions rerun the camera launch once permissions are
 * granted. The camera file created before launch is kept in cameraFile and read back when the
 * result arrives.
 */
package com.ralvaro.limerr.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.VideoPickerCallback

import java.io.File

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class VideoPicker {
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private val mContext: Context
    private var isGalleryVideo: Boolean = false
    private var isCameraVideo: Boolean = false
    private var isAudio: Boolean = false
    /**
     * Must be set through setResultCallback before any result is delivered, since every success
     * and failure path calls it and an unset lateinit throws.
     */
    private lateinit var callback: VideoPickerCallback


    val TAG = "VideoPicker"
    var file: File? = null
    var cameraFile: File? = null
    lateinit var fileURI: Uri


    val MAX_MB = 25
    /**
     * 26,214,400 bytes; a file is rejected only when it is strictly larger, so exactly 25 MB
     * passes.
     */
    val MAX_VIDEO_FILE_SIZE_IN_BYTES = MAX_MB * 1024 * 1024 // 25 MB


    constructor(activity: Activity) {
        this.mContext = activity
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        // Requires the fragment to be attached; an unattached fragment has a null context and the
        // !! throws.
        this.mContext = fragment.context!!
        this.fragment = fragment
    }

    fun isCameraVideo(isCameraVideo: Boolean): VideoPicker {
        this.isCameraVideo = isCameraVideo
        return this
    }

    fun isGalleryVideo(isGalleryVideo: Boolean): VideoPicker {
        this.isGalleryVideo = isGalleryVideo
        return this
    }

    fun isAudio(isAudio: Boolean): VideoPicker {
        this.isAudio = isAudio
        return this
    }


    fun setResultCallback(callback: VideoPickerCallback): VideoPicker {
        this.callback = callback
        return this
    }


    fun start(): VideoPicker {

        // Gallery wins when both flags are set; with neither set, the user picks from
        // R.array.profile_array, where index 0 means gallery and 1 means camera, and any other
        // index or either button does nothing.
        if (isGalleryVideo) {
            galleryIntent()
        } else if (isCameraVideo) {
            cameraIntent()
        } else {
            MyAlertDialog(mContext)
                .setTitle(R.string.choose_action)
                .setItems(R.array.profile_array) { dialog, which ->
                    when (which) {
                        0 -> galleryIntent()
                        1 -> cameraIntent()
                    }
                }
                .setPositiveButton(R.string.ok) { dialog, which -> }
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .show()
        }
        return this
    }


    /**
     * Branches exactly as start does, launching the same video gallery and camera intents.
     */
    fun startAudio(): VideoPicker {
        if (isGalleryVideo) {
            galleryIntent()
        } else if (isCameraVideo) {
            cameraIntent()
        } else {
            MyAlertDialog(mContext)
                .setTitle(R.string.choose_action)
                .setItems(R.array.profile_array) { dialog, which ->
                    when (which) {
                        0 -> galleryIntent()
                        1 -> cameraIntent()
                    }
                }
                .setPositiveButton(R.string.ok) { dialog, which -> }
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .show()
        }
        return this
    }

    /* Results will be delivered at onActivityResult */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Cancelled or failed results are ignored without calling the callback, as are request
        // codes other than the two below.
        if (resultCode == Activity.RESULT_OK) {

                if (requestCode == Constant.REQUEST_CODE_GALLERY) {
                    val uri = data?.data

                    if (uri == null) {
                        setFailureResult(mContext.getString(R.string.not_getting_data_from_intent))
                        return
                    }
                    val filePath = getRealPathFromUri(mContext, uri)
                    Log.e(TAG, "filepath==$filePath")


                    if (filePath == null || filePath.isEmpty()) {
                        Log.e(TAG, "Failed to retrieve file path")
                        setFailureResult(mContext.getString(R.string.failed_to_retrieve_file_path))
                    } else if (File(filePath).length() >  MAX_VIDEO_FILE_SIZE_IN_BYTES) {
                        setFailureResult(mContext.getString(R.string.video_size_exceeded))
                    } else {
                        setSuccessResult(filePath)
                    }
                } else if (requestCode == Constant.REQUEST_CODE_CAMERA) {

                    // cameraFile is the file cameraIntent created on this same instance; if it is
                    // null, the callback gets the path failure.
                    val filePath = cameraFile?.absolutePath
                    Log.e(TAG, "filepath==$filePath")
                    if (filePath == null || filePath.isEmpty()) {
                        Log.e(TAG, "Failed to retrieve file path")
                        setFailureResult(mContext.getString(R.string.failed_to_retrieve_file_path))
                    } else if (File(filePath).length() > MAX_VIDEO_FILE_SIZE_IN_BYTES) {
                        setFailureResult(mContext.getString(R.string.video_size_exceeded))
                    } else {
                        // it will refresh the gallery
                        refreshGallery(cameraFile!!.absolutePath)
                        setSuccessResult(cameraFile!!.absolutePath)
                    }

                }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passing this as the receiver lets EasyPermissions find the @AfterPermissionGranted(789)
        // method and call cameraIntent again once both permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    private fun galleryIntent() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        // The result returns to whichever component started the intent, so with a fragment it
        // arrives in the fragment's onActivityResult.
        if (fragment == null) {
            activity?.startActivityForResult(intent, Constant.REQUEST_CODE_GALLERY)
        } else if (fragment != null) {
            fragment!!.startActivityForResult(intent, Constant.REQUEST_CODE_GALLERY)
        }
    }


    @AfterPermissionGranted(789)
    private fun cameraIntent() {
        // Without both permissions it requests them instead, and the launch happens later through
        // the annotation once they are granted.
        if (hasWriteStorageAndCameraPermission()) {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

            cameraFile = Utils.getVideoOutputFile(mContext)
            // The authority is the package name, so a FileProvider with that authority must be
            // declared for getUriForFile to succeed; the camera app writes the recording to this
            // URI.
            fileURI = FileProvider.getUriForFile(mContext, mContext.packageName, cameraFile!!)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI)
            // The size extra is read as a long, hence the conversion; the duration limit is 30
            // seconds.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MAX_VIDEO_FILE_SIZE_IN_BYTES.toLong())
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30)
            if (fragment == null) {
                activity?.startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA)
            } else if (fragment != null) {
                fragment!!.startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA)
            }
        } else {
            requestWriteStorageAndCameraPermission()
        }
    }


    private fun requestWriteStorageAndCameraPermission() {
        // Uses request code 789 so the result matches the @AfterPermissionGranted value on
        // cameraIntent.
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (fragment == null) {
            EasyPermissions.requestPermissions(
                activity!!,
                mContext.getString(R.string.rationale_write_storage_camera),
                789,
                *perms
            )
        } else {
            EasyPermissions.requestPermissions(
                fragment!!,
                mContext.getString(R.string.rationale_write_storage_camera),
                789,
                *perms
            )
        }
    }

    fun hasWriteStorageAndCameraPermission(): Boolean {
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return EasyPermissions.hasPermissions(mContext, *perms)
    }


    private fun setSuccessResult(filePath: String) {
        callback.onVideoPickSuccess(filePath)
    }

    private fun setFailureResult(failureReason: String) {
        callback.onVideoPickFail(failureReason)
    }

    /**
     * get real file path from URI
     */
    @SuppressLint("Recycle")
    fun getRealPathFromUri(context: Context, contentUri: Uri): String? {
        var cursor: Cursor? = null
        try {
            // Images.Media.DATA names the same file path column that video rows have, so it also
            // serves the video URIs returned by the gallery pick.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            // Throws if the query returns null or lacks the column; the cursor is closed in
            // finally either way.
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    /* it will refresh the gallery */
    fun refreshGallery(newPath: String) {
        // Asks the media scanner to index the new file with no MIME type and no completion
        // callback, so it returns before scanning finishes.
        MediaScannerConnection
            .scanFile(mContext, arrayOf(newPath), null, null)
    }
}
