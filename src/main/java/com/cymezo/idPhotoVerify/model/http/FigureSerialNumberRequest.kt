package com.cymezo.idPhotoVerify.model.http

/**
 * 职业形象照的流水号请求：摆好姿势的照片的 key 和规格。
 */
class FigureSerialNumberRequest(val key: String, val spec_id: Int)
