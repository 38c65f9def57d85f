package com.cymezo.idPhotoVerify.model.http

/**
 * 单个订单。
 */
class SingleOrderResult(val result: Order? = null) : BaseResponse()
