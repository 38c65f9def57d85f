package com.cymezo.idPhotoVerify.model.http

import com.google.gson.annotations.SerializedName

/**
 * JSON keys are kept verbatim; "package" is a Kotlin keyword, hence pa.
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
)
