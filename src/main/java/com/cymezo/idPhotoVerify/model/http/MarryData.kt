package com.cymezo.idPhotoVerify.model.http

/**
 * MarryResponse 的数据。
 */
class MarryData(val spec: MarrySpec)
