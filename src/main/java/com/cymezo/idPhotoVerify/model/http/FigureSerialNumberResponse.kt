package com.cymezo.idPhotoVerify.model.http

/**
 * 职业形象照的流水号。
 */
class FigureSerialNumberResponse(val result: SerialNumberResult? = null) : BaseResponse()
