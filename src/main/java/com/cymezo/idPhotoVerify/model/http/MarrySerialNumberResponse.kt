package com.cymezo.idPhotoVerify.model.http

/**
 * 结婚照的流水号。
 */
class MarrySerialNumberResponse(val result: SerialNumberResult? = null) : BaseResponse()
