package com.cymezo.idPhotoVerify.model.http

/**
 * 上传图片用的 OSS 参数。
 * @property url 上传地址
 * @property key 文件的key
 */
class OssParams(val url: String? = null, val key: String? = null) : BaseResponse()
