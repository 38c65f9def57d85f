/*
 * Error handler for direct thumbnail loads that shows a short toast with a fixed message.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

internal object FallbackErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        ToastUtils.showShort("加载失败")
    }
}
