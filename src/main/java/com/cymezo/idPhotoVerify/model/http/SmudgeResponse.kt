package com.cymezo.idPhotoVerify.model.http

/**
 * 多张涂抹结果。
 */
class SmudgeResponse : BaseResponse()
