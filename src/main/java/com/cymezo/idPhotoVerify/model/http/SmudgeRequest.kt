package com.cymezo.idPhotoVerify.model.http

/**
 * 多张涂抹请求。
 */
class SmudgeRequest
