package com.cymezo.idPhotoVerify.model.http

/**
 * 订单列表。
 */
class Orders(val result: List<Order>? = null) : BaseResponse()
