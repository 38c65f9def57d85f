package com.cymezo.idPhotoVerify.model.http

/**
 * 规格列表。
 */
class Specs(val result: List<Spec>? = null) : BaseResponse()
