/*
 * Success handler for payAlipayOrder: reports Success to any set result listener without reading
 * the response's contents.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.model.http.WechatPayParamsResult

import io.reactivex.functions.Consumer

object PaySuccessConsumer : Consumer<WechatPayParamsResult> {
    override fun accept(wechatPayParamsResult: WechatPayParamsResult) {
        PayHelper.resultListener?.invoke(PayResultState.Success)
    }
}
