package com.cymezo.idPhotoVerify.model.http

/**
 * AlgorithmResult 的一张结果图片。
 */
class AlgoImage(val key: String, val imageUrl: String)
