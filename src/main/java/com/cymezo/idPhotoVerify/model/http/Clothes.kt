package com.cymezo.idPhotoVerify.model.http

/**
 * 衣服列表。
 */
class Clothes(val result: List<Cloth>? = null) : BaseResponse()
