/*
 * Shows any RxJava error as an error toast; used as a subscriber's error callback.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

/**
 * 错误提示
 */
internal object ErrorReporter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ToastUtils.instance.showError(e)
    }
}
