package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 一项规格要求的检测结果。
 */
@Parcelize
class SpecResult(val key: String?, val value: Boolean) : Parcelable
