/*
 * Process-wide bitmap holder that passes images between the crop screens instead of intent extras.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap

object CropBitmapCache{
    var sourceImage: Bitmap? = null
    var croppedImage: Bitmap? = null
    var previewImage: Bitmap? = null
}
