package com.cymezo.idPhotoVerify.model.http

/**
 * 邮件的主题和正文。
 */
class CustomData(val theme: String, val mainBody: String)
