package com.cymezo.idPhotoVerify.util

/**
 * Logs the receiver and hands it back unchanged, so it can wrap an expression inline. A null
 * receiver is logged as "null".
 */
fun <T> T.logAndReturn(): T {
    LogHelper.logAndroid(this.toString())
    return this
}
