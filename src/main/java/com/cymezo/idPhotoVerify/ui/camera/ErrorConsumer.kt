package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.util.LogHelper
import io.reactivex.functions.Consumer

/** Logs the message of an error raised by a stream. */
class ErrorConsumer<T> private constructor() : Consumer<Throwable> {

    companion object {
        /**
         * accept never uses T, so one Any instance serves every stream.
         */
        val instance = ErrorConsumer<Any>()
    }

    override fun accept(throwable: Throwable) =
            LogHelper.instance.logAndroid(throwable.localizedMessage)

}
