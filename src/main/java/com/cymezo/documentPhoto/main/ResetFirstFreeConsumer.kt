/*
 * On any error, sets the AppConfig first-free flag to false, the failure-side counterpart of
 * FirstFreeConsumer.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.AppConfig
import io.reactivex.functions.Consumer

internal object ResetFirstFreeConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppConfig.getInstance().setFirstFree(false)
    }
}
