package com.cymezo.idPhotoVerify.model.http

/**
 * 原图美颜的结果。
 */
class AigcTaskResult(val pic_name: String? = null, val pic_url: String? = null) : BaseResponse()
