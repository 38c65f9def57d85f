package com.cymezo.idPhotoVerify.model.http

/**
 * 微信支付参数，即 SignedString。
 */
typealias WechatPayParams = SignedString
