package com.cymezo.idPhotoVerify.model.http

/**
 * 微信登录的请求。
 * @property code 微信授权码
 * @property bind 是否关联账户
 */
class LoginWechatRequest(val code: String, val bind: Boolean)
