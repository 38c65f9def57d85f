package com.cymezo.idPhotoVerify.model.http

/**
 * 冲印的信息。
 * @property unitPerPrinting 每版的张数
 * @property imageUrl 冲印图片地址
 */
class PrintResponse(
    val specName: String? = null,
    val unitPerPrinting: Int = 0,
    val imageUrl: String? = null
) : BaseResponse()
