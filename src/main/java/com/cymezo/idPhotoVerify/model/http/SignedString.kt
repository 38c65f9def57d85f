/*
 * Holds WeChat Pay request parameters as strings for Gson, and the second constructor supplies the
 * fixed package value.
 */
package com.cymezo.idPhotoVerify.model.http

import com.google.gson.annotations.SerializedName

/**
 * The property pa is mapped to the JSON key package, because package is a Kotlin keyword and
 * cannot be a plain property name.
 */
@Suppress("PropertyName")
data class SignedString(
    val appid: String,
    val noncestr: String,
    @SerializedName("package")
    val pa: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
) {
    /**
     * 不带 package 的微信支付参数，package 固定为 "Sign=WXPay"。
     */
    constructor(appid: String, noncestr: String, partnerid: String, prepayid: String, sign: String, timestamp: String) :
            this(appid, noncestr, "Sign=WXPay", partnerid, prepayid, sign, timestamp)
}
