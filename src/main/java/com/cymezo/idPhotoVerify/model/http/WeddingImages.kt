package com.cymezo.idPhotoVerify.model.http

/**
 * WeddingResponse 的图片。
 * @property image_url 美颜后的图片地址
 * @property not_fair_image_url 未美颜的图片地址
 */
class WeddingImages(val image_url: String, val not_fair_image_url: String)
