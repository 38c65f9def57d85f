package com.cymezo.idPhotoVerify.model.http

/**
 * 意见反馈。
 * @property contact 联系方式
 */
class Feedback(val content: String, val contact: String)
