package com.cymezo.idPhotoVerify.ui.pay

import com.alipay.sdk.app.PayTask
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

import java.util.concurrent.Callable

/**
 * Runs the Alipay payment for the signed order string; PayTask blocks, so this is called off the
 * main thread. The result map goes on to PayResultConsumer.
 */
class PayWithParamsCallable(private val activity: BaseActivity, private val params: String) : Callable<Map<String, String>> {
    override fun call(): Map<String, String> {
        return PayTask(activity).payV2(params, true)
    }
}
