/*
 * Logs an Rx error's message plus a fixed suffix via LogHelper, and a null message becomes the
 * text null.
 */
package com.cymezo.idPhotoVerify.ui.edit

import com.cymezo.idPhotoVerify.util.LogHelper
import io.reactivex.functions.Consumer

/**
 * 打印错误信息
 */
object ErrorMessageConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogHelper.instance.logAndroid(t.message + "aaaa")
    }
}
