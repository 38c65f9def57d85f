package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 冲印的请求，收货人和张数由冲印网页填写。
 */
@Parcelize
class PrintRequest(
    val serialNumber: String,
    val backNumber: Int,
    val isFair: Boolean,
    var consigneeName: String? = null,
    var consigneePhone: String? = null,
    var printNumber: Int = 0
) : Parcelable
