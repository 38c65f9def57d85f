/*
 * An activity that adds a paid purchase flow to the figure preview screen. Confirming an order
 * creates it on the backend and fetches the product id to buy. It then launches the in-app
 * purchase screen with request code 6666. When that screen returns, onActivityResult sends the
 * signed purchase data to the backend for verification, then consumes the purchase and opens the
 * order list. Purchases the account already owns go through the same verify-and-consume path via
 * queryOwnedPurchases. The shared payCompleted flag changes what back navigation does.
 */
package com.cymezo.documentPhoto.main

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle

import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.support.api.client.Status
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.HuaweiRequest
import com.cymezo.idPhotoVerify.ui.preview.FigurePreviewActivity
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils

import io.reactivex.functions.Consumer

import org.json.JSONException

class HuaweiFigurePreviewActivity : FigurePreviewActivity() {
    /**
     * Set when the purchase screen returns code 0 or 60000 and never reset, so from then on back
     * navigation opens the order list instead of leaving the screen.
     */
    private var payCompleted  = false
    /**
     * Replaces the base-class order confirmation with the create-order-then-pay chain; the
     * serialNumber parameter carries the whole confirmation request.
     */
    override fun onConfirmOrder(serialNumber: ConfirmOrderRequest) {
        createOrderAndPay(serialNumber)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6666 is the request code passed to startResolutionForResult in startPurchase, so only
        // results from the purchase screen are handled; a null Intent is ignored.
        if (requestCode == 6666 && data!=null) {
            val purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data)
            // Codes not listed cause no action. Codes -1 and 60051 re-query owned purchases so any
            // found purchase is verified and consumed.
            when (purchaseResultInfo.getReturnCode()) {
                -1 -> queryOwnedPurchases(null)
                0 -> {
                    try {
                        // Set before the data is read, so back navigation goes to the order list
                        // even if the steps below throw.
                        payCompleted = true
                        val inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData()
                        val inAppDataSignature = purchaseResultInfo.getInAppDataSignature()
                        LogHelper.instance.logAndroid(gson.toJson(purchaseResultInfo).toString())
                        verifyPurchase(inAppPurchaseData, inAppDataSignature)
                    } catch (e:Exception){}
                }
                // Marks completion and opens the order list directly, without backend verification
                // or consumption.
                60000 -> {
                    payCompleted = true
                    startActivity(Intent(this, AppConfig.orderListSelectActivity))
                }
                60051 -> queryOwnedPurchases(null)
            }
        }
    }

    override fun onBackPressed() {
        if(payCompleted){
            startActivity(Intent(this,AppConfig.orderListSelectActivity))
        } else {
            super.onBackPressed()
        }
    }


    /**
     * On backend success, control passes to consumePurchase, whose listeners hide the loading
     * indicator. On failure it is hidden here and a long toast is shown. The subscription is held
     * in compositeDisposable.
     */
    private fun verifyPurchase(inAppPurchaseDataStr:String,inAppPurchaseDataSignature:String) {
        showLoading()
            compositeDisposable.add(
                    httpHelper.postHuaweiCallback(HuaweiRequest(inAppPurchaseDataStr, inAppPurchaseDataSignature))
                            .map(ResponseBodyExtractor())
                            .compose(ErrorHandler.getSchedulerTransformer())
                            .subscribe(Consumer {
                               consumePurchase(inAppPurchaseDataStr)
                            }, Consumer {
                                hideLoading()
                                ToastUtils.getInstance().showLong("网络链接失败，请果断时间再试")
                            })
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mChannel = ImageUtils.getInstance().getChannel(this)
        // The channel is lowercased, so "huawei" in any letter case triggers the startup query.
        when (mChannel.toLowerCase()) {
            "huawei" -> queryOwnedPurchases(null)
        }
    }
    /**
     * concatMap starts the payment-info request only after order creation emits, so the two
     * requests run strictly in sequence.
     */
    private fun createOrderAndPay(request: ConfirmOrderRequest) {
        // Carries the created order from the first stage to the subscriber, because the second
        // response supplies only commodity_id.
        var confirmedOrder: ConfirmedOrder? = null
        compositeDisposable.add(
            httpHelper.createEleOrder(request)
                .map(ResponseBodyExtractor())
                .concatMap {
                    confirmedOrder = it
                    httpHelper.getHuaweiPay(it.orderId!!)
                        .map(ResponseBodyExtractor())
            }.compose(ErrorHandler.getSchedulerTransformer())
                .subscribe(Consumer {
                    if(confirmedOrder!=null)
                        // Passes the product id from the payment response and the order id as
                        // payload. Errors from either request go to ErrorLogger.
                        startPurchase(it.commodity_id, confirmedOrder!!.orderId!!)
                        }, ErrorLogger)
        )
    }

    /**
     * Every call shown here passes null as the continuation token.
     */
    private fun queryOwnedPurchases(continuationToken:String?) {
        val req = OwnedPurchasesReq()
        // Price type 0 is also used in startPurchase, so the query covers the same kind of product
        // that is bought.
        req.setPriceType(0)
        req.setContinuationToken(continuationToken)
        val task = Iap.getIapClient(this).obtainOwnedPurchases(req)
        task.addOnSuccessListener { result ->
            if (result == null) {
            } else {
                if (result.getInAppPurchaseDataList() != null) {
                    // The data and signature lists are read at the same index, pairing each
                    // purchase with its signature. An exception skips only that item, and each
                    // item starts its own verification request.
                    for (i in 0 until result.getInAppPurchaseDataList().size) {
                        // parse json string InAppPurchaseData to get purchase details
                        try {
                            val inAppPurchaseData = result.getInAppPurchaseDataList()[i] as String
                            val inAppSignature = result.getInAppSignature()[i] as String
                            verifyPurchase(inAppPurchaseData, inAppSignature)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
            .addOnFailureListener(IapFailureHandler)
    }

    private fun startPurchase(productId:String, order_no:String) {
        // Both listeners below hide this loading indicator.
        showLoading()
        val req = PurchaseIntentReq()
        req.setProductId(productId)
        req.setPriceType(0)
        // The backend order number goes in as the developer payload, tying the store purchase to
        // that order.
        req.setDeveloperPayload(order_no)
        val task = Iap.getIapClient(this).createPurchaseIntent(req)
        task.addOnSuccessListener(object : OnSuccessListener<PurchaseIntentResult> {

            override fun onSuccess(result: PurchaseIntentResult) {
                hideLoading()
                val status = result.getStatus()
                // If the status has a resolution, the purchase screen opens and its result arrives
                // in onActivityResult. Otherwise the flow ends after hiding the loading indicator.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this@HuaweiFigurePreviewActivity, 6666)
                    } catch (exp: IntentSender.SendIntentException) {

                    }
                }
            }

        })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: java.lang.Exception) {
                    hideLoading()
                    // Only code 60051 leads to further action: owned purchases are re-queried
                    // instead of a new purchase being started.
                    if (e is IapApiException) {

                        val status: Status = e.status
                        val returnCode = e.statusCode
                        when (returnCode) {
                            60051 -> queryOwnedPurchases(null)
                            else -> {
                            }
                        }
                    }
                }
            })
    }

    /**
     * Failure listener for the owned-purchase query. It reads the status and code, but no code
     * leads to any action.
     */
    private object IapFailureHandler: OnFailureListener {
        override fun onFailure(e: Exception) {
            if (e is IapApiException) {
                val status: Status = e.status
                val returnCode = e.statusCode
                when (returnCode) {

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Error consumer for the order-creation chain; it shows the throwable through the toast
     * utility.
     */
    private object ErrorLogger: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.getInstance().showError(t)
        }
    }

    /**
     * Runs only after backend verification succeeds. It consumes the purchase, then opens the
     * order list.
     */
    private fun consumePurchase(inAppPurchaseData:String) {
        val req = ConsumeOwnedPurchaseReq()
        var inAppPurchaseData1: InAppPurchaseData? = null
        var purchaseToken = ""
        // If parsing throws JSONException, the consume request is still sent, with the token left
        // at its initial value.
        try {
            inAppPurchaseData1 = InAppPurchaseData(inAppPurchaseData)
            purchaseToken = inAppPurchaseData1.getPurchaseToken()
        } catch (e: JSONException) {
        }

        // purchaseToken comes from the InAppPurchaseData entity parsed above
        req.setPurchaseToken(purchaseToken)
        val task = Iap.getIapClient(this).consumeOwnedPurchase(req)
        task.addOnSuccessListener(object : OnSuccessListener<ConsumeOwnedPurchaseResult> {

            override fun onSuccess(result: ConsumeOwnedPurchaseResult?) {
                hideLoading()
                LogHelper.instance.logAndroid(gson.toJson(result).toString())
                // The "autosave" extra set to true is passed to the order list activity.
                val intent = Intent(this@HuaweiFigurePreviewActivity, AppConfig.orderListSelectActivity)
                intent.putExtra("autosave",true)
                startActivity(intent)
            }
        })
            .addOnFailureListener(object : OnFailureListener {
                // Failure only hides the loading indicator. No return code leads to further
                // action, so the user stays on this screen.
                override fun onFailure(e: java.lang.Exception) {
                    hideLoading()
                    if (e is IapApiException) {

                        val status: Status = e.status
                        val returnCode = e.statusCode
                        when (returnCode) {
                            else -> {
                            }
                        }
                    }
                }
            })
    }
}
