package com.cymezo.idPhotoVerify.model.http

/**
 * 抠图的结果。
 */
class ChangeBackgroundCutResult : BaseResponse()
