package com.cymezo.idPhotoVerify.model.http

/**
 * 所有接口返回的基类。code 在 200..209 之间为成功，否则 error 为错误信息。
 */
open class BaseResponse(val code: Int = 0, val error: String? = null)
