package com.cymezo.idPhotoVerify.model.http

/**
 * 结婚照的规格。
 */
class MarryResponse(val data: MarryData? = null) : BaseResponse()
