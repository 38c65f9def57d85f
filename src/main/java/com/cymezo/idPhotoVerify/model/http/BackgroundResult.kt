package com.cymezo.idPhotoVerify.model.http

/**
 * 背景。
 * @property name 背景名
 * @property url 背景图片地址
 */
class BackgroundResult(val name: String?, val url: String?)
