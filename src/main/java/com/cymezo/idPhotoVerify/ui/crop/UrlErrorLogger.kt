/*
 * Shows any error from loading a bitmap from a URL as a toast.
 */
package com.cymezo.idPhotoVerify.ui.crop

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

object UrlErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtils.showError(t)
    }
}
