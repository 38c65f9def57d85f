package com.cymezo.idPhotoVerify.model.http

/**
 * 模特分类。
 */
class BackResult(val group_name: String?)
