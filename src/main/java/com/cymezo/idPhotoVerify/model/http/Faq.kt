package com.cymezo.idPhotoVerify.model.http

/**
 * 常见问题。
 */
class Faq(val question: String?)
