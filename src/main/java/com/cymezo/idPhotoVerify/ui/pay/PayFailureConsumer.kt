/*
 * Error handler for payAlipayOrder: reports Failure to any set result listener, then toasts the
 * error.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.util.ToastUtils

import io.reactivex.functions.Consumer

object PayFailureConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        PayHelper.resultListener?.invoke(PayResultState.Failure)
        ToastUtils.showError(error)
    }
}
