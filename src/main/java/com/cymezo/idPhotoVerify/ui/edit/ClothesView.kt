/*
 * Callbacks through which the presenter returns loaded clothes, errors and a bitmap.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface ClothesView : BaseView {
    fun showClothes(clothes: Clothes)
    fun showError(error: Throwable)
    fun showImage(bitmap: Bitmap)
}
