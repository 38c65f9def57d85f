/*
 * Shows any error raised in an RxJava stream as an error toast, through one shared consumer
 * instance.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

class ErrorLogger<T> : Consumer<Throwable> {
    companion object {
        val instance = ErrorLogger<Any>()
    }

    override fun accept(e: Throwable) {
        ToastUtils.instance.showError(e)
    }
}
