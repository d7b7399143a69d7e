// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper): the crop result type.
package com.theartofdev.edmodo.cropper

import android.net.Uri

object CropImageView {

    /**
     * uri of the cropped image, or the error that stopped the crop.
     */
    class CropResult(val uri: Uri?, val error: Exception?)
}
