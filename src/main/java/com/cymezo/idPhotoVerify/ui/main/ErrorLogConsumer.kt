/*
 * Logs a throwable's localized message through LogHelper, for use as an Rx error consumer.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.util.LogHelper
import io.reactivex.functions.Consumer

/**
 * 打印错误信息
 */
object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogHelper.instance.logAndroid(throwable.localizedMessage)
    }
}
