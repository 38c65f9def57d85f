package com.cymezo.idPhotoVerify.model.http

/**
 * 模特图片。
 */
class ImageResult(val model_url: String?)
