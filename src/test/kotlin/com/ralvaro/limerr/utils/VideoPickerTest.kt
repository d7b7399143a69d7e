/*
 * Tests VideoPicker's two sources under Robolectric. The camera path asks for runtime permissions
 * before recording. The gallery path looks up the picked video's path through a fake media-store
 * provider. Each test starts the picker and checks the activity it launched. It then calls the
 * picker's onRequestPermissionsResult and onActivityResult by hand, as the host activity would,
 * and reads what reached the callback.
 */
package com.ralvaro.limerr.utils

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.VideoPickerCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile

class VideoPickerTest : AppTest() {

    /** The media store: a picked video's DATA path. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers any query with one row holding path, whatever the uri, selection or sort. The
         * row has a single value, so it only fits a one-column projection. A null path gives a
         * null cell.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf<Any?>(path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Set by the test before each result is delivered. It lives in the companion so the
         * provider instance that Robolectric creates sees it.
         */
        companion object { var path: String? = null }
    }

    /**
     * Success paths and failure messages share one list, so only their order shows which call gave
     * which result.
     */
    private val results = ArrayList<String>()
    private val callback = object : VideoPickerCallback {
        override fun onVideoPickSuccess(filePath: String) { results.add(filePath) }
        override fun onVideoPickFail(failureReason: String) { results.add(failureReason) }
    }

    @Test
    fun cameraAsksPermissionsThenRecordsToTheAppsVideoFile() {
        val activity = helperHostActivity()
        val picker = VideoPicker(activity).setResultCallback(callback).start()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val asked = shadowOf(activity).lastRequestedPermission
        // Camera and storage permission are asked together, under request code 789.
        assertEquals(789 to perms.toList(), asked.requestCode to asked.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        shadowOf(app).grantPermissions(*perms)
        // Granting in the shadow does not resume the picker by itself, so the test delivers the
        // permission result the way the activity would forward it.
        picker.onRequestPermissionsResult(789, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Constant.REQUEST_CODE_CAMERA to MediaStore.ACTION_VIDEO_CAPTURE, started.requestCode to started.intent.action)
        // The size cap is 25 × 1024 × 1024 = 26,214,400 bytes.
        assertEquals(25L * 1024 * 1024, started.intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0))
        // The camera records into the file behind the uri it was given.
        activity.contentResolver.openOutputStream(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(ByteArray(1000)) }
        // The result carries no data intent, yet a path still comes back. So the path comes from
        // the file the picker handed to the camera, not from the result.
        picker.onActivityResult(Constant.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null)
        val recorded = File(results.single())
        // The 1000 bytes written through the uri land in a file placed directly in the app's
        // external files directory.
        assertEquals(1000L to activity.getExternalFilesDir(null), recorded.length() to recorded.parentFile)
    }

    @Test
    fun galleryAnswersThePathOrWhyNot() {
        // Registers the fake under the media store authority, so MediaStore content uris resolve
        // to it.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        val activity = helperHostActivity()
        val picker = VideoPicker(activity).isGalleryVideo(true).setResultCallback(callback).start()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Constant.REQUEST_CODE_GALLERY, started.requestCode)
        assertEquals(Intent.ACTION_PICK to MediaStore.Video.Media.EXTERNAL_CONTENT_URI, started.intent.action to started.intent.data)

        val small = File(activity.filesDir, "small.mp4").apply { writeBytes(ByteArray(1000)) }
        val large = File(activity.filesDir, "large.mp4")
        // One byte over the 25 MB cap, made with setLength without writing the bytes out.
        RandomAccessFile(large, "rw").use { it.setLength(25L * 1024 * 1024 + 1) }
        val picked = Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"))
        // The picked uri stays the same each time; only the provider's answer changes. The three
        // answers are a small file, an oversized one and no path at all.
        for (path in listOf(small.path, large.path, null)) {
            MediaProvider.path = path
            picker.onActivityResult(Constant.REQUEST_CODE_GALLERY, Activity.RESULT_OK, picked)
        }
        // A result intent with no data gives the fourth, distinct failure.
        picker.onActivityResult(Constant.REQUEST_CODE_GALLERY, Activity.RESULT_OK, Intent())
        // One success path, then the three failure messages, in the order the results were
        // delivered.
        assertEquals(listOf(small.path, activity.getString(R.string.video_size_exceeded),
            activity.getString(R.string.failed_to_retrieve_file_path), activity.getString(R.string.not_getting_data_from_intent)), results)
    }
}
