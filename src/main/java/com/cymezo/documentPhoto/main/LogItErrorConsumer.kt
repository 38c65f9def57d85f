/*
 * Error consumer that hands each received Throwable to ToastUtils showError and does nothing else.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

internal object LogItErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ToastUtils.instance.showError(it)
    }
}
