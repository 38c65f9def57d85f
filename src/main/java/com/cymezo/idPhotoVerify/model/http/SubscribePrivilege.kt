package com.cymezo.idPhotoVerify.model.http

/**
 * 订阅权益。
 */
class SubscribePrivilege
