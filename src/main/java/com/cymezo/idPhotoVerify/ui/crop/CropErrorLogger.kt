/*
 * Shows any error from the crop request as a toast through ToastUtils.
 */
package com.cymezo.idPhotoVerify.ui.crop

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

object CropErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtils.showError(e)
    }
}
