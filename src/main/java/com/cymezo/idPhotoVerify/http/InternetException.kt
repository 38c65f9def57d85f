package com.cymezo.idPhotoVerify.http

/**
 * A request that got no usable answer (offline, server down, timeout, unknown failure); the message
 * is meant for the user.
 */
class InternetException(message: String, cause: Throwable?) : RuntimeException(message, cause)
