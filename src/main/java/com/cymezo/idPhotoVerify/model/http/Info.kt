package com.cymezo.idPhotoVerify.model.http

/**
 * 用户信息。
 */
class Info(val result: Result) : BaseResponse()
