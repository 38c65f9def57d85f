package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 制作好的照片。
 * @property url 照片地址，每个背景一张
 * @property urlPrint 排版照片地址，每个背景一张
 */
@Parcelize
class SerialNumberResult(
    val serialNumber: String,
    val url: List<String>?,
    val urlPrint: List<String>?
) : Parcelable
