package com.cymezo.idPhotoVerify.model.http

/**
 * 华为支付的参数。
 * @property commodity_id 商品 id
 */
class HuaweiPayRespone(val commodity_id: String = "") : BaseResponse()
