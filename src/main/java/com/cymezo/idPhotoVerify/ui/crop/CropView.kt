/*
 * Extends CameraView2 with the callbacks CropPresenter uses for specs, payment details and loaded
 * bitmaps.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.ui.camera.CameraView2

interface CropView : CameraView2 {
    fun showSpecList()
    fun showPaymentInfo(fee: Int, orderId: String)
    fun showBitmap(bitmap: Bitmap)
}
