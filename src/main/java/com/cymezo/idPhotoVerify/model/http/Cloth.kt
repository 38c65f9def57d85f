/*
 * Pairs a non-null clothes key with its image address, immutably.
 */
package com.cymezo.idPhotoVerify.model.http

class Cloth(
    /**
     *  衣服的 key
     */
    val clothesKey: String,
    /**
     *  衣服图片的地址
     */
    val url: String
)
