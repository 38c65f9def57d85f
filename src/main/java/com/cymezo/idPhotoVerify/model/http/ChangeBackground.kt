package com.cymezo.idPhotoVerify.model.http

/**
 * 换好背景的照片。
 * @property serialNumber 流水号
 * @property url 照片地址
 */
class ChangeBackground(val serialNumber: String, val url: List<String>?)
