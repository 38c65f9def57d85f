package com.cymezo.idPhotoVerify.model.http

/**
 * 热门规格。
 */
class HotSpecs : BaseResponse()
