package com.cymezo.idPhotoVerify.model.http

/**
 * 最新版本。
 * @property androidVersion 最新的版本号
 */
class Version(val androidVersion: Int? = null) : BaseResponse()
