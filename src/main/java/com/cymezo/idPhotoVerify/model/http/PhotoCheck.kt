package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 照片尺寸、文件大小和格式的检测结果。
 */
@Parcelize
class PhotoCheck(val pxAndMm: Boolean, val fileSize: Boolean?, val photoFormat: Boolean) : Parcelable
