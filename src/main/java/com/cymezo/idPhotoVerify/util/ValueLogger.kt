package com.cymezo.idPhotoVerify.util

/**
 * Logs obj and hands it back unchanged, so it can wrap an expression inline. A null obj is logged
 * as "null".
 */
fun <T> logAndReturn(obj: T): T {
    LogHelper.logAndroid(obj.toString())
    return obj
}
