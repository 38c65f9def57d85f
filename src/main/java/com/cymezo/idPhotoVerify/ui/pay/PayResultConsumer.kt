/*
 * Forwards the map produced in payWithParams to PayHelper.dispatchResult.
 */
package com.cymezo.idPhotoVerify.ui.pay

import io.reactivex.functions.Consumer

object PayResultConsumer : Consumer<Map<String, String>> {
    override fun accept(result: Map<String, String>) {
        PayHelper.dispatchResult(result)
    }
}
