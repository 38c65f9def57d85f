package com.cymezo.idPhotoVerify.model.http

/**
 * QQ 登录的请求。
 * @property bind 是否关联账户
 */
class LoginRequest(val openid: String, val accessToken: String, val bind: Boolean)
