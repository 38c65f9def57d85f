package com.cymezo.idPhotoVerify.model.http

/**
 * 流水号请求：制作好的照片的 key，及照片上传时还不知道的规格。
 */
class SerialNumberRequest(val keys: List<String>, val spec_id: Int? = null)
