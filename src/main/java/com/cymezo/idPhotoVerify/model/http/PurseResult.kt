package com.cymezo.idPhotoVerify.model.http

/**
 * 钱包的消费结果。
 */
class PurseResult : BaseResponse()
