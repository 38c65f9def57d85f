package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 规格的照片参数。
 * @property fileSize 文件大小的最小值和最大值（字节），为空表示不限
 * @property placeParams 排版参数
 * @property custom_text_box_height 自定义文字的高度
 */
@Parcelize
class PhotoParams(
    val specId: Int,
    val specName: String,
    val pxSize: List<String>,
    val mmSize: List<String>,
    val fileSize: List<String?>,
    val isPrint: Boolean,
    val placeParams: PlaceParams?,
    val iconUrl: String?,
    val format: String?,
    val dpi: String?,
    val backgroundColor: List<Backdrop>?,
    val custom_text_box_height: Int?
) : Parcelable
