package com.cymezo.idPhotoVerify.model.http

/**
 * 照片检测的请求。
 * @property photoType 规格 id
 */
class CheckRequest(val photoType: Int, val imageKey: String)
