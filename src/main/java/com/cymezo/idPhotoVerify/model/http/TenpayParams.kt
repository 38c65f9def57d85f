package com.cymezo.idPhotoVerify.model.http

/**
 * 网页传来的微信支付参数。
 */
class TenpayParams(
    val appid: String,
    val noncestr: String,
    val pkg: String,
    val partnerid: String,
    val prepayid: String,
    val signature: String,
    val timestamp: Int
)
