package com.cymezo.idPhotoVerify.model.http

/**
 * 裁剪订单的请求。
 * @property pxSize 像素宽高
 * @property fileSize 文件大小的最小值和最大值（字节）
 */
class CropRequest(
    val key: String,
    val isPrint: Boolean,
    val pxSize: List<Int>,
    val fileSize: List<Int>,
    val specName: String,
    val compress: Boolean
)
