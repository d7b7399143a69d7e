/*
 * Drives ImagePicker from a plain AppCompatActivity. start() shows a Gallery/Camera chooser, and
 * choosing an item starts the matching screen for a result. The test then feeds onActivityResult
 * by hand: first with that screen's request code, then, when cropping is on, with the crop
 * screen's result. crop() runs the real CropImageActivity from the intent the picker started and
 * returns its result intent. The callback records the picked file or the failure reason, and each
 * call overwrites the last. helperHostActivity is shared with other helper tests.
 */
package com.ralvaro.limerr.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.interfaces.ImagePickerCallback
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Also used by the other helper tests: a plain host screen and FileProvider's roots for this test. */
fun helperHostActivity(): AppCompatActivity {
    // FileProvider caches its roots statically, and each test has its own data folders.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    // The theme is set before setup so it is in place when the activity is created.
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.AppTheme)
    return controller.setup().get()
}

class ImagePickerTest : AppTest() {

    private lateinit var activity: AppCompatActivity
    /**
     * Last file and failure passed to the callback; each call replaces the one before.
     */
    private var picked: File? = null
    private var failure: String? = null
    private val callback = object : ImagePickerCallback {
        override fun onImagePickSuccess(imageFile: File) { picked = imageFile }
        override fun onImagePickFail(failureReason: String?) { failure = failureReason }
    }

    @Before
    fun host() { activity = helperHostActivity() }

    /** Taps the chooser dialog's item and returns what it started. */
    private fun choose(picker: ImagePicker, position: Int): Intent {
        // Shows the chooser dialog.
        picker.start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Gallery", "Camera"), (0..1).map { dialog.listView.adapter.getItem(it).toString() })
        // Clicks the list item at that position; no item view is needed.
        dialog.listView.performItemClick(null, position, 0)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Gallery (0) and camera (1) must use their own request codes.
        assertEquals(listOf(Constant.REQUEST_CODE_GALLERY, Constant.REQUEST_CODE_CAMERA)[position], started.requestCode)
        return started.intent
    }

    /** Runs the crop screen that was started, taps OK and returns its result. */
    private fun crop(): Intent {
        // Removes the crop launch from the queue, so an onActivityResult that starts cropping must
        // come first.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode)
        val screen = Robolectric.buildActivity(CropImageActivity::class.java, started.intent).setup().get()
        // A screen already finishing after setup is not tapped; its result is read as it stands.
        if (!screen.isFinishing) (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Both a successful crop and a failed one end with RESULT_OK, so errors arrive inside the
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent
    }

    @Test
    fun galleryImageIsCopiedToTheCallbacksFile() {
        // With cropping off, a gallery result goes straight to the callback.
        val picker = ImagePicker(activity).allowCropping(false).setResultCallback(callback)
        // The chooser wraps the gallery intent in EXTRA_INTENT.
        val gallery = choose(picker, 0).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", gallery.action to gallery.type)
        val source = File(activity.filesDir, "gallery.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // A content URI for the file, served through FileProvider with the package name as
        // authority.
        val uri = FileProvider.getUriForFile(activity, activity.packageName, source)
        picker.onActivityResult(Constant.REQUEST_CODE_GALLERY, Activity.RESULT_OK, Intent().setData(uri))
        // The bytes reach the callback's file unchanged.
        assertEquals(listOf<Byte>(1, 2, 3, 4), picked!!.readBytes().toList())
    }

    @Test
    fun cameraImageIsCroppedToTheAspectRatioAndCropErrorsReachTheCallback() {
        val picker = ImagePicker(activity).setResultCallback(callback)
        val camera = choose(picker, 1)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes a 60x30 photo where it was told to.
        activity.contentResolver.openOutputStream(output)!!.use { ImageIO.write(BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The camera gives no data intent; the picker uses the output URI it handed to the camera.
        picker.onActivityResult(Constant.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null)
        picker.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, crop())
        val image = ImageIO.read(picked!!)
        // The 60x30 photo is cropped to 30x30, a square as tall as the photo.
        assertEquals(30 to 30, image.width to image.height)

        // A new picker, as after the host process was recreated while the camera ran, finds the photo.
        activity.contentResolver.openOutputStream(output)!!.use { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }
        // A fresh picker with no start() still handles the camera result: 40x20 is cropped to
        // 20x20.
        val recreated = ImagePicker(activity).setResultCallback(callback)
        recreated.onActivityResult(Constant.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null)
        recreated.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, crop())
        assertEquals(20 to 20, ImageIO.read(picked!!).run { width to height })

        // A picture the crop screen cannot read
        val missing = File(activity.filesDir, "missing.jpg")
        // A gallery URI for a file that does not exist.
        picker.onActivityResult(Constant.REQUEST_CODE_GALLERY, Activity.RESULT_OK, Intent().setData(Uri.fromFile(missing)))
        picker.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, crop())
        // The crop error reaches the callback with the "Image crop failed: " prefix and the file's
        // name.
        assertTrue(failure, failure!!.startsWith("Image crop failed: ") && failure!!.contains("missing.jpg"))
    }
}
