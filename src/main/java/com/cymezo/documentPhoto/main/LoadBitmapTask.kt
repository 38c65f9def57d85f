package com.cymezo.documentPhoto.main

import android.graphics.Bitmap
import android.util.Base64
import com.idphoto.Beauty
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.LogHelper
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Decodes the intermediate result into PhotoComposer, then loads the first result image.
 * result.result must be non-null and non-empty: null fails at !!, empty fails at [0].
 */
internal class LoadBitmapTask(private val result: AlgorithmResult, private val overwrite: Boolean) :
    Callable<Bitmap> {
    @Throws(IOException::class)
    override fun call(): Bitmap {
        PhotoComposer.setPhotoBytes(Base64.decode(result.beautyIntermediateResult, Base64.DEFAULT))
        LogHelper.instance.logAndroid(AppConfig.getInstance().beautyVersion().toString())
        LogHelper.instance.logAndroid(Beauty.BeautyVersion().toString())

        // Beauty is switched off whenever the configured beauty version differs from the library's
        // own version.
        if (AppConfig.getInstance().beautyVersion() != Beauty.BeautyVersion()) {
            PhotoComposer.setBeautyEnabled(false)
        }


        // Cleared first so keys from a previous result never remain. Keys are re-added only when
        // an upload key exists and overwrite is false.
        PhotoComposer.getSelectedSpecs().clear()
        for (image in result.result!!) {
            if (PhotoComposer.getUploadKey() != null && !overwrite) {
                PhotoComposer.getSelectedSpecs().add(image.key)
            }
            LogHelper.instance.logAndroid("imkeys" + image.key)

        }
        // In the opposite case the first key becomes the current image key.
        if (result.result!!.isNotEmpty() && (PhotoComposer.getUploadKey() == null || overwrite)) {
            PhotoComposer.setCurrentImageKey(result.result!![0].key)
            LogHelper.instance.logAndroid("noclouthImgekeyimkeys" + result.result!![0].key)
        }
        val img = ImageLoadRequest.loadBitmap(result.result!![0].imageUrl)
        // The origin bitmap is kept when an upload key exists; the back bitmap is always replaced.
        if (PhotoComposer.getUploadKey() == null) {
            PhotoComposer.setOriginBitmap(img)
        }
        PhotoComposer.setOriginBackBitmap(img)

        return img

    }
}
