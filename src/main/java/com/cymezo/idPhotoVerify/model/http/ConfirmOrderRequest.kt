package com.cymezo.idPhotoVerify.model.http

/**
 * 生成订单的请求。
 * @property backNumber 背景序号，-1 为全部背景
 * @property customText 自定义文字
 * @property clothed 是否换装
 */
class ConfirmOrderRequest(
    val serialNumber: String,
    val beautify: Boolean,
    val backNumber: Int,
    val customText: String,
    val clothed: Boolean
)
