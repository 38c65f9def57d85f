package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 排版参数。
 * @property isRotate 照片是否旋转
 * @property params 每张照片的位置
 */
@Parcelize
class PlaceParams(val isRotate: Boolean, val params: List<List<Int>>) : Parcelable
