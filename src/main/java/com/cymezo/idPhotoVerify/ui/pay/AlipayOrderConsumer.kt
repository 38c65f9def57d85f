/*
 * Bridges the payOrder response to the payment step by handing the response's result string and
 * the activity to PayHelper.payWithParams.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

import io.reactivex.functions.Consumer

class AlipayOrderConsumer(val activity: BaseActivity) : Consumer<StringResponse> {
    override fun accept(stringResponse: StringResponse) {
        PayHelper.payWithParams(stringResponse.result!!, activity)
    }
}
