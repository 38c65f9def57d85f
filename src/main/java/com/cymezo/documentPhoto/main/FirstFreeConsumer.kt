/*
 * Stores the is_first_free flag of each received FirstFree in the AppConfig singleton, so the
 * latest value wins.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.FirstFree
import io.reactivex.functions.Consumer

internal object FirstFreeConsumer : Consumer<FirstFree> {
    override fun accept(it: FirstFree) {
        AppConfig.getInstance().setFirstFree(it.is_first_free)
    }
}
