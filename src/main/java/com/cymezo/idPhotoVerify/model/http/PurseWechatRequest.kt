package com.cymezo.idPhotoVerify.model.http

/**
 * 钱包的微信支付参数。
 */
class PurseWechatRequest(val result: WechatPayParams? = null) : BaseResponse()
