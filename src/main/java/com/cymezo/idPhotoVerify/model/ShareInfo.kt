package com.cymezo.idPhotoVerify.model

/**
 * 分享到微信的网页内容。
 * @property content 描述
 * @property title 标题
 * @property url 网页地址
 * @property image 缩略图数据，为空时不带缩略图
 */
class ShareInfo(
    val content: String?,
    val title: String?,
    val url: String?,
    val image: ByteArray?
)
