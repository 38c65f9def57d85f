package com.cymezo.idPhotoVerify.model.http

/**
 * 抠图美颜的请求。
 * @property user_size 规格 id，自定义尺寸时为空
 * @property keyMap 美颜参数
 * @property custom_params 自定义尺寸的参数
 * @property key 文件的key
 */
class AlgorithmRequest(
    val user_size: Int? = null,
    val app_secret: String,
    val keyMap: HashMap<String, Int>,
    val backdrop_hex: String? = null,
    val has_support: Boolean,
    val custom_params: CustomParams? = null,
    val key: String
)
