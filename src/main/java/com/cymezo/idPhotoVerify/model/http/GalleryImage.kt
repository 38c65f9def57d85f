package com.cymezo.idPhotoVerify.model.http

import android.net.Uri

/**
 * 相册里的一张图片，Android Q 起用 uri，更早的版本用 path。
 */
class GalleryImage(val uri: Uri?, val path: String?)
