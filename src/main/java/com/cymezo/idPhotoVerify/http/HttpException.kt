package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.Error

/**
 * A response the server refused: HTTP status [code], the server's [error] and the request [url].
 * The message starts with the server's text; the URL follows it, where getErrorMessage cuts it off.
 */
class HttpException(val code: Int, val error: Error, val url: String) : RuntimeException("${error.error} $url")
