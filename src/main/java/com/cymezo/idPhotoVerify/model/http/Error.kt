package com.cymezo.idPhotoVerify.model.http

/**
 * 接口的错误信息，也是非 2xx 返回的错误体。
 * @property error 错误信息
 * @property code 错误码
 */
class Error(val error: String, val code: Int)
