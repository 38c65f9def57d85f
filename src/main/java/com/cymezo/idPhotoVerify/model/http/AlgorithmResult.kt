package com.cymezo.idPhotoVerify.model.http

/**
 * 抠图美颜的结果。
 * @property beautyIntermediateResult Base64 编码的中间结果
 * @property result 结果图片
 */
class AlgorithmResult(
    val beautyIntermediateResult: String = "",
    val result: List<AlgoImage>? = null
) : BaseResponse()
