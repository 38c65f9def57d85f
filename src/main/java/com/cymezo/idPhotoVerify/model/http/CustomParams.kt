package com.cymezo.idPhotoVerify.model.http

/**
 * 自定义尺寸的参数。
 * @property fileSize 文件大小的最小值和最大值
 */
class CustomParams(
    val fileSize: List<Int?>,
    val dpi: String?,
    val photoFormat: String,
    val pxSize: List<Int>,
    val background_color: List<Backdrop>?,
    val specName: String
)
