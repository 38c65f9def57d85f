/*
 * Passes every error it receives to ToastUtils' showError, for use as an RxJava error consumer.
 */
package com.cymezo.idPhotoVerify.ui.settings

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

object ErrorToastConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        ToastUtils.instance.showError(throwable)
    }
}
