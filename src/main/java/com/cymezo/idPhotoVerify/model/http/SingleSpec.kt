package com.cymezo.idPhotoVerify.model.http

/**
 * 按 id 查询的单个规格。
 */
class SingleSpec(val result: Spec? = null) : BaseResponse()
