package com.cymezo.idPhotoVerify.model.http

/**
 * 钱包订单。
 */
class PayOffRequest : BaseResponse()
