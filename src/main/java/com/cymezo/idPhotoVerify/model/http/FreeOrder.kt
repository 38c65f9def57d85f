package com.cymezo.idPhotoVerify.model.http

/**
 * 免费订单。
 */
class FreeOrder : BaseResponse()
