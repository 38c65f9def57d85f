/*
 * Error consumer that passes each Throwable to ToastUtils showError and does nothing else.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

internal object LogCatchConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtils.instance.showError(t)
    }
}
