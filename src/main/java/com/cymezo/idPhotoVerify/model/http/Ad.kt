package com.cymezo.idPhotoVerify.model.http

/**
 * 广告的数据模型。
 * @property imgUrl 广告图片的URL地址。
 * @property jumpUrl 点击广告跳转的URL地址。
 */
class Ad(
    val imgUrl: String?,
    val jumpUrl: String?
)
