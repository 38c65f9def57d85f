/*
 * Success handler for payWechatOrder: passes the returned result parameters to
 * PayHelper.sendWechatPay, which sends the WeChat pay request.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.model.http.WechatPayParamsResult

import io.reactivex.functions.Consumer

object WechatPayConsumer : Consumer<WechatPayParamsResult> {
    override fun accept(wechatPayParamsResult: WechatPayParamsResult) {
        PayHelper.sendWechatPay(wechatPayParamsResult.result!!)
    }
}
