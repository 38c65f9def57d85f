package com.cymezo.idPhotoVerify.model.http

/**
 * 流水号请求：制作好的照片的 key。
 */
class SerialNumberRequest(val keys: List<String>)
