package com.cymezo.idPhotoVerify.model.http

/**
 * 流水号。
 */
class SerialNumberResponse(val result: SerialNumberResult? = null) : BaseResponse()
