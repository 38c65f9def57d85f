package com.cymezo.idPhotoVerify.model.http

/**
 * 分组的规格。
 */
class GroupSpec(val result: List<GroupResult>? = null) : BaseResponse()
