package com.cymezo.idPhotoVerify.model.http

/**
 * 换背景的结果。
 */
class ChangeBackgroundResult(val result: ChangeBackground? = null) : BaseResponse()
