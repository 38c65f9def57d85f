package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 结婚照的排版参数。
 */
@Parcelize
class MarryPlaceParams(val is_rotate: Boolean, val params: List<List<Int>>) : Parcelable
