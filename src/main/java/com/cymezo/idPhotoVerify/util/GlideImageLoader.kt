/*
 * Adapts Glide to the ImageLoader interface so that asynchronous loads decode the given uri into a
 * Bitmap of the requested size. The result reaches the caller through a private SimpleTarget
 * subclass that forwards success or failure to an optional listener. Requests are tied to the
 * application context, not to any caller's screen.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class GlideImageLoader : ImageLoader {
    /**
     * Taken from the constructor's context, so Glide ties requests to the application's lifetime
     * rather than to an Activity.
     */
    private val appContext: Context

    constructor(context: Context) {
        this.appContext = context.applicationContext
    }

    override fun loadBitmapAsync(uri: String, targetWidth: Int, targetHeight: Int, listener: ImageLoaderListener?) {
        // If either dimension is zero or negative, no request is made and the listener is never
        // called.
        if (targetWidth > 0 && targetHeight > 0) {
            Glide.with(
                    appContext)
                    .asBitmap()
                    .load(uri)
                    .into(GlideBitmapTarget(listener, targetWidth, targetHeight, targetWidth, targetHeight))
        }
    }

    override fun loadBitmap(uri: String, targetWidth: Int, targetHeight: Int): Bitmap? {
        return null
    }

    /**
     * Hands the target size to SimpleTarget as its override dimensions so that Glide decodes the
     * image to that size, then reports the outcome to the listener, which may be null.
     */
    private class GlideBitmapTarget(private val listener: ImageLoaderListener?,
                                    private val width: Int,
                                    private val height: Int,
                                    overrideWidth: Int,
                                    overrideHeight: Int) : SimpleTarget<Bitmap>(overrideWidth, overrideHeight) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            listener?.onLoadSucceeded(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            // Glide supplies only an error drawable here, so the listener receives a new Exception
            // that has no message.
            listener?.onLoadFailed(Exception())
        }
    }
}
