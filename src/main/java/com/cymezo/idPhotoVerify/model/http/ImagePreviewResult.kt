/*
 * Pairs a required bitmap of the single photo with a laid-out paper bitmap that may be null.
 */
package com.cymezo.idPhotoVerify.model.http

import android.graphics.Bitmap

class ImagePreviewResult (
    /**
     * 单张照片bitmap
     */

    val single: Bitmap,
    /**
     * 排版照片
     */
    val paper: Bitmap?

)
