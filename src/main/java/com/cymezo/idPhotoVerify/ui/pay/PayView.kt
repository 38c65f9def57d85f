/*
 * Declares what a payment view exposes to the code that drives it. It receives order and
 * confirmed-order results, cancellation and paid notices, and error, loading and progress display.
 * It also supplies its confirmOrderRequest and accepts submitPurseWechat requests.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface PayView: BaseView {
    fun onOrderResult(result: StringResponse)
    fun onPayCancelled()
    fun showPayDialog()
    fun showError(error: Throwable)
    fun showErrorCode(code: Int)
    fun showConfirmedOrder(response: ConfirmedOrder)
    fun showLoading()
    fun showProgress(current: Int, total: Int)
    val confirmOrderRequest: ConfirmOrderRequest
    fun submitPurseWechat(request: PurseWechatRequest)
    fun onPaid()
}
