package com.cymezo.idPhotoVerify.model.http

/**
 * FigureRequest 请求参数。
 * @property key 文件的key
 * @property spec_id 证件照规格的 id。
 */
class FigureRequest(val key: String, val spec_id: String)
