package com.cymezo.idPhotoVerify.model.http

/**
 * 个人信息导出的地址。
 */
@Suppress("ClassName")
class taskURL(val url: String? = null) : BaseResponse()
