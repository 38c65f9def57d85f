package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 结婚照的规格。
 * @property custom_size 照片的像素尺寸
 * @property mm_size 照片的毫米尺寸
 */
@Parcelize
class MarrySpec(
    val custom_size: List<Float>,
    val mm_size: List<Float>,
    val place_params: MarryPlaceParams
) : Parcelable
