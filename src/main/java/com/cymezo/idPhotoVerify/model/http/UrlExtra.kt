package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 订单的其他照片，如高清照片（type 含 "high_definition"）。
 */
@Parcelize
class UrlExtra(val type: String?, val urls: List<String>) : Parcelable
