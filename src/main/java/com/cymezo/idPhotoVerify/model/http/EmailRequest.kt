package com.cymezo.idPhotoVerify.model.http

/**
 * 发送邮件的请求。
 * @property isZip 是否打包
 * @property email 邮箱地址
 * @property customData 自定义的主题和正文，发给自己时为空
 */
class EmailRequest(val isZip: Boolean, val email: String, val customData: CustomData?)
