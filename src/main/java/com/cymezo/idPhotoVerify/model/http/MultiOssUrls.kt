package com.cymezo.idPhotoVerify.model.http

/**
 * 多个 OSS 上传地址。
 */
class MultiOssUrls : BaseResponse()
