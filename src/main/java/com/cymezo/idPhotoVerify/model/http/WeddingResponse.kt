package com.cymezo.idPhotoVerify.model.http

/**
 * 结婚照的制作结果。
 */
class WeddingResponse(val result: WeddingImages? = null) : BaseResponse()
