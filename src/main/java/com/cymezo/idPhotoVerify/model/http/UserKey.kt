package com.cymezo.idPhotoVerify.model.http

/**
 * 用户 key。
 */
class UserKey(val userKey: String? = null) : BaseResponse()
