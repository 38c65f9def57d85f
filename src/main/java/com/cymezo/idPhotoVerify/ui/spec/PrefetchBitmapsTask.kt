/*
 * Loads each background image of a response and caches it in PhotoComposer.bitmapsByName, passed
 * through scaleKeepAspect with 100 by 100. It runs through Observable.fromCallable, so an
 * IOException reaches the subscriber's error callback.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PhotoComposer
import java.io.IOException
import java.util.concurrent.Callable

/**
 * list背景图片预加载
 */
internal class PrefetchBitmapsTask(private val backgroundResponse: BackgroundResponse) : Callable<Unit> {
    @Throws(IOException::class)
    override fun call() {
        loadBitmaps()
    }

    @Throws(IOException::class)
    fun loadBitmaps() {
        // Skips entries without a url and names already cached, so repeated calls fetch only new
        // backgrounds.
        backgroundResponse.result!!.forEachIndexed { _, result ->
            if (result.url != null && !PhotoComposer.bitmapsByName.containsKey(result.name)) {
                PhotoComposer.bitmapsByName[result.name!!] = BitmapUtils.instance.scaleKeepAspect(100, 100,
                    ImageLoadRequest.loadBitmap(result.url!!))
            }
        }
    }
}
