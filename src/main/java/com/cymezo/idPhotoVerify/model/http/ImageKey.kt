package com.cymezo.idPhotoVerify.model.http

/**
 * 只带文件 key 的请求。
 */
class ImageKey(val key: String)
