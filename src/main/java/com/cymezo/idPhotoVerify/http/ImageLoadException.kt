package com.cymezo.idPhotoVerify.http

/**
 * A result image that could not be downloaded.
 */
class ImageLoadException(cause: Throwable) : Exception(cause)
