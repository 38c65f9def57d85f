package com.cymezo.idPhotoVerify.model.http

/**
 * 职业形象照的背景列表。
 */
class BackgroundResponse(val result: List<BackgroundResult>? = null) : BaseResponse()
