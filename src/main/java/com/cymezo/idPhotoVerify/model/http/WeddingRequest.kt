package com.cymezo.idPhotoVerify.model.http

/**
 * 制作结婚照的请求。
 * @property beautify_items 美颜参数
 */
class WeddingRequest(val key: String, val beautify_items: List<BeautifyMarryItem>, val has_support: Boolean)
