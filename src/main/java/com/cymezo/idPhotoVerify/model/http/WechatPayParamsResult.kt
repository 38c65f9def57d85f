package com.cymezo.idPhotoVerify.model.http

/**
 * 微信支付参数。
 */
class WechatPayParamsResult(val result: WechatPayParams? = null) : BaseResponse()
