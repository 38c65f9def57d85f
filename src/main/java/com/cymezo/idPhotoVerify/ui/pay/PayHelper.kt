/*
 * Starts payments and reports their outcome to one optional listener held in this singleton. Each
 * order call goes to the API service and has its body taken out by ResponseBodyExtractor. It is
 * then wrapped in LoadingTransformer and added to the activity's compositeDisposable, and small
 * Consumer objects handle what comes back. In the order-string path, payOrder's string goes
 * through AlipayOrderConsumer into payWithParams, and that call's result map returns through
 * PayResultConsumer to handleResult. In the WeChat path, payWechatOrder's parameters go through
 * WechatPayConsumer to sendWechatPay. Set the listener before starting a payment, because each
 * report reads resultListener at that moment and a null listener drops the report.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.cymezo.idPhotoVerify.model.http.WechatPayParams
import com.cymezo.idPhotoVerify.model.http.WechatPayParamsResult
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

import io.reactivex.Observable

object PayHelper {
    val instance: PayHelper get() = this
    /**
     * The JVM setter is renamed because setResultListener below would otherwise clash with the
     * property's generated setter signature. Only one listener is held, and setting a new one
     * replaces the old.
     */
    @set:JvmName("assignResultListener")
    var resultListener: ((PayResultState) -> Unit)? = null

    /** Callers' setter form; null clears the listener. */
    fun setResultListener(listener: ((PayResultState) -> Unit)?) {
        resultListener = listener
    }
    /**
     * Public entry used by PayResultConsumer, so the mapping logic can stay private.
     */
    fun dispatchResult(data: Map<String, String>) {
        handleResult(data)
    }

    /**
     * Creates a new transformer for each stream, typed to that stream's item type and tied to the
     * calling activity's loading indicator.
     */
    private fun <T> transformerFor(activity: BaseActivity) =
            LoadingTransformer<T>(activity)

    // Maps the payment SDK's result map onto a PayResultState for the listener
    private fun handleResult(data: Map<String, String>) {
        val resultStatus = data["resultStatus"]

        // A map without resultStatus, including an empty map, is reported as Failure.
        if (resultStatus == null) {
            resultListener?.invoke(PayResultState.Failure)
            return
        }

        // Success is checked before cancellation, and any status that VerifyCode marks as neither
        // is reported as Failure.
        val code = VerifyCode(resultStatus)
        when {
            code.isSuccess -> {
                resultListener?.invoke(PayResultState.Success)
            }
            code.isCancelled -> {
                resultListener?.invoke(PayResultState.Cancelled)
            }
            else -> {
                resultListener?.invoke(PayResultState.Failure)
            }
        }
    }

    /**
     * Reports Success straight from the order response through PaySuccessConsumer, while errors go
     * to PayFailureConsumer, which reports Failure.
     */
    fun payAlipayOrder(orderId: String, activity: BaseActivity) {
        activity.compositeDisposable.add(App.component.apiService.alipayOrder(orderId)
                .map(ResponseBodyExtractor())
                .compose<WechatPayParamsResult>(transformerFor(activity))
                .subscribe(PaySuccessConsumer, PayFailureConsumer))
    }

    /**
     * Wraps PayWithParamsCallable in an Observable so it runs under LoadingTransformer.
     * handleResult turns its result map into a state, and a thrown error goes to
     * AlipayErrorConsumer without notifying the listener.
     */
    fun payWithParams(params: String, activity: BaseActivity) {
        activity.compositeDisposable.add(
                Observable.fromCallable(PayWithParamsCallable(activity, params))
                        .compose<Map<String, String>>(transformerFor(activity))
                        .subscribe(PayResultConsumer, AlipayErrorConsumer)
        )
    }

    /**
     * Builds the PayReq from server parameters but takes the app id from AppConfig rather than
     * from params, then sends it through the shared App.wxApi. Both the params and the request are
     * logged as JSON.
     */
    fun sendWechatPay(params: WechatPayParams) {
        LogHelper.logAndroid(App.component.gson.toJson(params))
        val req = PayReq().apply {
            appId = AppConfig.config.appId
            nonceStr = params.noncestr
            packageValue = "Sign=WXPay"
            partnerId = params.partnerid
            prepayId = params.prepayid
            timeStamp = params.timestamp
            sign = params.sign
        }
        LogHelper.logAndroid(App.component.gson.toJson(req))
        App.wxApi.sendReq(req)
    }

    fun payWechatOrder(orderId: String, activity: BaseActivity) {
        // Stops with a toast, before any network call, when WeChat is not installed.
        if (!App.wxApi.isWXAppInstalled) {
            ToastUtils.showLong("未安装微信")
            return
        }

        activity.compositeDisposable.add(App.component.apiService.wechatOrder(orderId)
                .map(ResponseBodyExtractor())
                .compose<WechatPayParamsResult>(transformerFor(activity))
                .subscribe(WechatPayConsumer, WechatErrorConsumer))
    }

    /**
     * First step of the order-string path: the server's string result goes to AlipayOrderConsumer,
     * which calls payWithParams with the same activity.
     */
    fun payOrder(orderId: String,  activity: BaseActivity) {
        activity.compositeDisposable.add(
                App.component.apiService
                        .payOrder(orderId)
                        .map(ResponseBodyExtractor())
                        .compose<StringResponse>(transformerFor(activity))
                        .subscribe(AlipayOrderConsumer(activity), OrderErrorConsumer))
    }

    /**
     * Same effect as setResultListener(null).
     */
    fun clearResultListener() {
        resultListener = null
    }

    /**
     * Unlike sendWechatPay, takes the app id and package value from params, turns the timestamp
     * into a string and uses the IWXAPI passed in.
     */
    fun sendTenpayRequest(params: TenpayParams, wxapi: IWXAPI) {
        val req = PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            nonceStr = params.noncestr
            timeStamp = params.timestamp.toString()
            packageValue = params.pkg
            sign = params.signature
        }
        // Registers params.appid on the passed API before the request is sent.
        wxapi.registerApp(params.appid)
        wxapi.sendReq(req)
    }
}
