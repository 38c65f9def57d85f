package com.cymezo.idPhotoVerify.model.http

/**
 * 钱包的套餐。
 */
class PaidOfferRequest : BaseResponse()
