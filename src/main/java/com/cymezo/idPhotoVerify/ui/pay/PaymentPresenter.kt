/*
 * Drives the payment screen through the attached view's httpHelper: creating an order, requesting
 * an Alipay or WeChat payment, and polling the paid state. generateOrders stores orderId, which
 * confirmOrder and checkPaid read later, so an order must exist before its state is checked. Each
 * request shows progress until it ends and joins the presenter's disposables. With no view
 * attached, nothing is sent.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.HttpException
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ToastUtils

import io.reactivex.functions.Consumer

class PaymentPresenter : BasePresenter<PayView>() {

    var orderId: String? = null

    private val compDisposables get() = disposables

    fun generateOrders(isAlipay: Int, fromWhere: String) {
        // A new order is made only while orderId is still null and fromWhere is none of "Local",
        // "Crop" or "replace"; otherwise showErrorCode gets the payment type.
        if (fromWhere != "Local" && fromWhere != "Crop" && orderId == null && fromWhere != "replace") {
            view?.let { current ->
                compDisposables.add(current.httpHelper.createEleOrder(current.confirmOrderRequest)
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe { view?.showProgress() }
                    .doOnTerminate { view?.hideProgress() }
                    .subscribe({ result ->
                        orderId = result.orderId
                        view?.showConfirmedOrder(result)
                    }, {
                        // HTTP failures also mark the payment cancelled; every error is toasted.
                        if (it is HttpException) view?.onPayCancelled()
                        ToastUtils.instance.showError(it)
                    }))
            }
        } else {
            view?.showErrorCode(isAlipay)
        }
    }

    fun confirmOrder() {
        // Without an order only the loading state is shown; with one, the view moves on only when
        // the server reports it paid.
        if (orderId == null) view?.showLoading()
        else checkPaid {
            if (it) {
                view?.showLoading()
                view?.onPaid()
            }
        }
    }

    fun purseOrders(isAlipay: Int, order: String) {
        // isAlipay 0 picks Alipay and any other value WeChat, but a result reaches the view only
        // for 0 with StringResponse or 1 with PurseWechatRequest; anything else is dropped.
        view?.let { current ->
            compDisposables.add((if (isAlipay == 0) current.httpHelper.getAlipayPaidOffer(order).map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
            else current.httpHelper.getPurseWechatPay(order)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer()))
                .doOnSubscribe { view?.showProgress() }
                .doOnTerminate { view?.hideProgress() }
                .subscribe({ result: BaseResponse ->
                    if (isAlipay == 0 && result is StringResponse) {
                        view?.onOrderResult(result)
                    } else if (isAlipay == 1 && result is PurseWechatRequest) {
                        view?.submitPurseWechat(result)
                    }
                }, {
                    view?.showError(it)
                    ToastUtils.instance.showError(it)
                }))
        }
    }

    fun checkPaid(action: (Boolean) -> Unit) {
        // orderId must already be set, as it is unwrapped with !!; on error the action is never
        // called and ErrorLogger only shows a toast.
        view?.let { current ->
            compDisposables.add(current.httpHelper.getOrderState(orderId!!)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { view?.showProgress() }
                .doOnTerminate { view?.hideProgress() }
                .subscribe({ resultPaid -> action(resultPaid.payState!!) }, ErrorLogger))
        }
    }

    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.instance.showError(t)
        }
    }

    fun orderId(): String? = orderId
}
