package com.cymezo.idPhotoVerify.model.http

/**
 * 广告列表。
 */
class AdResponse(val result: List<Ad>? = null) : BaseResponse()
