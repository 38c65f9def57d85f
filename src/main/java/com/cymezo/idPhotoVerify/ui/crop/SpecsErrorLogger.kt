/*
 * Shows any error from loading the spec list as a toast through ToastUtils.
 */
package com.cymezo.idPhotoVerify.ui.crop

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

object SpecsErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtils.showError(e)
    }
}
