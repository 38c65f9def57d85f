package com.cymezo.idPhotoVerify.model.http

/**
 * 职业形象照的制作结果。
 */
class PicResponse(val result: FigurePic? = null) : BaseResponse()
