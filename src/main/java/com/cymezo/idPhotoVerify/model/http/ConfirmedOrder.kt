package com.cymezo.idPhotoVerify.model.http

/**
 * 生成的订单。
 */
class ConfirmedOrder(val orderId: String? = null) : BaseResponse()
