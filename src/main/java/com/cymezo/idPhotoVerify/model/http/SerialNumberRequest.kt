package com.cymezo.idPhotoVerify.model.http

/**
 * 流水号请求。
 */
class SerialNumberRequest
