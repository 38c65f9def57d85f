package com.cymezo.idPhotoVerify.model.http

/**
 * 客服联系方式。
 */
class PhoneNumbers(
    val phoneNumber: String? = null,
    val printPhoneNumber: String? = null,
    val wechatId: String? = null
) : BaseResponse()
