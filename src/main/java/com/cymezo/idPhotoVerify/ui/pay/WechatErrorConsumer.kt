/*
 * Error handler for PayHelper.payWechatOrder; shows any failure as an error toast.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.util.ToastUtils

import io.reactivex.functions.Consumer

object WechatErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ToastUtils.showError(error)
    }
}
