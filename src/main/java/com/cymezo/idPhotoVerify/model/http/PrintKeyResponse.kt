package com.cymezo.idPhotoVerify.model.http

/**
 * 冲印平台的图片 key。
 */
class PrintKeyResponse(val imageKey: String? = null) : BaseResponse()
