// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper): a crop screen that shows
// the picked image and, on OK, crops its centre to the asked aspect ratio into a cache file.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE)!!
        val bitmap = try {
            contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode image: $source")
        } catch (e: IOException) {
            finishWith(null, e)
            return
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(ImageView(this).apply { setImageBitmap(bitmap) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        layout.addView(Button(this).apply {
            setText(android.R.string.ok)
            setOnClickListener { crop(bitmap) }
        })
        setContentView(layout)
    }

    /**
     * Unlike the library's crop screen, which lets the user move and resize a crop window, this
     * stub always crops from the centre.
     */
    private fun crop(bitmap: Bitmap) {
        val aspectX = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_X, 0)
        val aspectY = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_Y, 0)
        var width = bitmap.width
        var height = bitmap.height
        if (aspectX > 0 && aspectY > 0) {
            // The largest centred rectangle of that ratio
            if (width.toLong() * aspectY > height.toLong() * aspectX) width = height * aspectX / aspectY
            else height = width * aspectY / aspectX
        }
        try {
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
            val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            finishWith(Uri.fromFile(file), null)
        } catch (e: Exception) {
            finishWith(null, e)
        }
    }

    private fun finishWith(uri: Uri?, error: Exception?) {
        // Errors also come back with RESULT_OK here, whereas the library uses its own error result
        // code. Callers can only tell them apart by the error extra.
        setResult(RESULT_OK, Intent()
            .putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, uri)
            .putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, error))
        finish()
    }
}
