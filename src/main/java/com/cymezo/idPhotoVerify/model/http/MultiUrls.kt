package com.cymezo.idPhotoVerify.model.http

/**
 * 多个上传地址。
 */
class MultiUrls(val result: List<OssParams>? = null) : BaseResponse()
