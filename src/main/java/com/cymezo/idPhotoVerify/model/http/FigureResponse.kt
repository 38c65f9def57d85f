package com.cymezo.idPhotoVerify.model.http

/**
 * 职业形象照的规格列表。
 */
class FigureResponse(val result: List<FigureResult>? = null) : BaseResponse()
