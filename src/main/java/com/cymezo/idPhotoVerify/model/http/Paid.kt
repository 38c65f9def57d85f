package com.cymezo.idPhotoVerify.model.http

/**
 * 订单的支付状态。
 */
class Paid(val payState: Boolean? = null) : BaseResponse()
