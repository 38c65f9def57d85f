package com.cymezo.idPhotoVerify.model.http

/**
 * 个人信息导出的地址。
 */
class PersonalInfoUrl(val url: String? = null) : BaseResponse()
