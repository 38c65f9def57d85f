package com.cymezo.idPhotoVerify.model.http

/**
 * 是否首单免费。
 */
class FirstFree(val is_first_free: Boolean = false) : BaseResponse()
