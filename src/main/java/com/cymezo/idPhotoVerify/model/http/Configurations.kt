package com.cymezo.idPhotoVerify.model.http

/**
 * 应用的开关配置。
 * @property printPlatformId 冲印平台 id
 * @property homeEnabled 冲印是否开启
 */
class Configurations(
    val printPlatformId: String? = null,
    val homeEnabled: Boolean? = null
) : BaseResponse()
