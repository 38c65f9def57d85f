package com.cymezo.idPhotoVerify.model.http

/**
 * 结婚照的异步任务。
 */
class TaskResponse(val task_id: String? = null) : BaseResponse()
