package com.cymezo.idPhotoVerify.model.http

/**
 * 异步任务。
 */
class TaskResult(val task_id: String? = null) : BaseResponse()
