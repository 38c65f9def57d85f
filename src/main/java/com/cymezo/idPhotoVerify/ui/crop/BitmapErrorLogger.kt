/*
 * Shows any error raised while compressing a bitmap for quality checking as a toast.
 */
package com.cymezo.idPhotoVerify.ui.crop

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

object BitmapErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtils.showError(e)
    }
}
