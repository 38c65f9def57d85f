/*
 * Turns WeChat SDK responses into PayHelper results. A pay response is mapped from its error code
 * to a PayResultState, and then the activity finishes. Any other response type is reported as a
 * failure, then passed on to WXActivity's own handling.
 */
package com.cymezo.idPhotoVerify.ui.wechat

import com.cymezo.idPhotoVerify.ui.pay.PayHelper
import com.cymezo.idPhotoVerify.ui.pay.PayResultState
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

abstract class WXPayActivity : WXActivity() {

    /**
     * Does nothing when no result listener is registered. Any code other than OK or user cancel
     * counts as failure.
     */
    private fun handleResult(errCode: Int) {
        PayHelper.instance.resultListener?.let {
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> it(PayResultState.Success.instance)
                BaseResp.ErrCode.ERR_USER_CANCEL -> it(PayResultState.Cancelled.instance)
                else -> it(PayResultState.Failure.instance)
            }
        }
    }

    override fun onResp(baseResp: BaseResp) {
        when (baseResp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                handleResult(baseResp.errCode)
                finish()
            }
            else -> {
                PayHelper.instance.resultListener?.let {
                    it(PayResultState.Failure.instance)
                }
                super.onResp(baseResp)
            }
        }
    }
}
