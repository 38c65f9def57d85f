package com.cymezo.idPhotoVerify.model.http

/**
 * 裁剪订单。
 */
class CropResult(val result: ImageCrop? = null) : BaseResponse()
