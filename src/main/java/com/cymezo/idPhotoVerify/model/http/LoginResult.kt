package com.cymezo.idPhotoVerify.model.http

/**
 * 登录结果。
 */
class LoginResult : BaseResponse()
