package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.util.LogHelper
import io.reactivex.functions.Consumer

/**
 * Logs each Rx error it receives through LogHelper, for use as subscribe's error callback.
 */
object ErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        LogHelper.logError(t)
    }

}
