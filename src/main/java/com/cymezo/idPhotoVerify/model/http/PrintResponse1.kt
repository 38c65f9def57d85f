package com.cymezo.idPhotoVerify.model.http

/**
 * 冲印平台的图片 key。
 */
class PrintResponse1(val imageKey: String? = null) : BaseResponse()
