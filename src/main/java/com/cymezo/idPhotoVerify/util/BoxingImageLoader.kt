/*
 * Implements the picker's media loader with Glide, turning absolute paths into file URLs.
 * Thumbnails get a placeholder and are cropped to the requested cell size. Full images load as
 * bitmaps, and ImageLoadListener displays them and reports the outcome to the picker's callback.
 */
package com.cymezo.idPhotoVerify.util

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.R

class BoxingImageLoader : com.bilibili.boxing.loader.IBoxingMediaLoader {
    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        var url = "file://" + absPath
        // An IllegalArgumentException from Glide is swallowed, leaving the view unchanged.
        try {
            Glide.with(img.context)
                .load(url)
                .placeholder(R.drawable.box_default_image)
                .centerCrop()
                .override(width, height)
                .into(img)
        } catch (e: IllegalArgumentException) {
            // ignored
        }
    }

    override fun displayRaw(
        img: ImageView,
        absPath: String,
        width: Int,
        height: Int,
        callback: com.bilibili.boxing.loader.IBoxingCallback?
    ) {
        val url = "file://" + absPath

        val request = Glide.with(img.context)
            .asBitmap()
            .load(url)
        // A non-positive width or height skips the override and keeps Glide's default sizing.
        if (width > 0 && height > 0) {
            request.override(width, height)
        }

        request.listener(ImageLoadListener(callback, img))
            .into(img)
    }

}
