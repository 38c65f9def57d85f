package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 照片检测的结果。
 * @property check 是否合格
 */
@Parcelize
class CheckResult(
    val check: Boolean? = null,
    val specResult: MutableList<SpecResult>? = null,
    val photoCheck: PhotoCheck? = null
) : BaseResponse(), Parcelable
