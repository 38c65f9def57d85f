package com.cymezo.idPhotoVerify.model.http

/**
 * 结果为字符串的返回，如支付宝的支付参数。
 */
class StringResponse(val result: String? = null) : BaseResponse()
