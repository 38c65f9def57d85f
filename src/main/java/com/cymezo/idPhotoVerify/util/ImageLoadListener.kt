/*
 * Bridges Glide bitmap request events to the picker's callback. With a callback present it handles
 * each event itself and returns true, so Glide skips its own target update. Without one it returns
 * false, and Glide shows the image or the error as usual.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
    private val callback: com.bilibili.boxing.loader.IBoxingCallback?,
    private val imageView: ImageView
) : RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        if (callback != null) {
            callback.onFail(e)
            return true
        }
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning true stops Glide from setting the target, so the bitmap is placed on the view
        // here before onSuccess is reported.
        if (resource != null && callback != null){
            imageView.setImageBitmap(resource)
            callback.onSuccess()
            return true
        }
        return false
    }

}
