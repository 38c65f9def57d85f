package com.cymezo.idPhotoVerify.model.http

/**
 * 结婚照的流水号请求：制作结婚照的任务。
 */
class MarrySerialNumberRequest(val task_id: String)
