package com.cymezo.idPhotoVerify.model.http

/**
 * 常见问题列表。
 */
class FaqResult(val result: List<Faq>? = null) : BaseResponse()
