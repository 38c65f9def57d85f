package com.cymezo.idPhotoVerify.model.http

/**
 * 职业形象照的模特列表。
 */
class BackResponse : BaseResponse()
