/*
 * Runs the Huawei in-app payment flow for the marriage photo preview, from backend order through
 * delivery. An order is created on the backend, its Huawei pay info gives the product id, and
 * laucherBuy opens the payment screen with the order id as payload. The result returns through
 * onActivityResult under request code 6666. A paid purchase is posted with its signature to the
 * backend by deliverProduct, and only then consumed, after which the order screen opens. Owned but
 * unconsumed purchases are found by getProduct, at start on the huawei channel and after failed or
 * already-owned results, and each is delivered the same way.
 */
package com.cymezo.documentPhoto.main

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.HuaweiRequest
import com.cymezo.idPhotoVerify.ui.preview.MarryPreviewActivity
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer
import org.json.JSONException

class HuaweiMarryPreviewActivity : MarryPreviewActivity() {

    /**
     * Set when the payment screen reports success or cancel; while true, Back opens the order
     * screen instead of leaving this preview.
     */
    private var purchased: Boolean = false

    /**
     * Sends the base preview's order step into the Huawei payment chain below.
     */
    override fun createOrder(serialNumber: ConfirmOrderRequest) {
        generateOrders(serialNumber)
    }

    private fun generateOrders(request: ConfirmOrderRequest) {
        // Keeps the backend order so the subscriber can still read its orderId after concatMap has
        // switched the stream to the pay-info response.
        var order: ConfirmedOrder? = null
        disposables().add(
            httpService().createEleOrder(request)
                .map(ResponseBodyExtractor())
                .concatMap {
                    // Captured before switching: from here on the stream emits the Huawei pay
                    // response, whose commodity_id becomes the product id.
                    order = it
                    // orderId!! throws if the order has no id, and that error goes to ErrorLogger
                    // as a toast.
                    httpHelper.getHuaweiPay(it.orderId!!).map(ResponseBodyExtractor())
                }
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe(Consumer {
                    // The order id becomes the IAP developer payload, which ties the purchase to
                    // this backend order.
                    order?.let { order ->
                        laucherBuy(it.commodity_id, order.orderId!!)
                    }
                }, ErrorLogger.instance))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6666 is the request code laucherBuy passes to startResolutionForResult; other codes are
        // left to the super call above.
        if (requestCode == 6666) {
            if (data == null) {
                return
            }
            val purchaseIntentResult = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data)
            when (purchaseIntentResult.returnCode) {
                OrderStatusCode.ORDER_STATE_SUCCESS -> {
                    try {
                        // Set before delivery, so Back leads to the order screen even if delivery
                        // then fails.
                        purchased = true
                        val purchaseData = purchaseIntentResult.inAppPurchaseData
                        val signature = purchaseIntentResult.inAppDataSignature
                        LogHelper.instance.logAndroid(gson().toJson(purchaseIntentResult).toString())
                        deliverProduct(purchaseData, signature)
                    } catch (e: Exception) {
                        return
                    }

                }
                OrderStatusCode.ORDER_STATE_FAILED -> {
                    // A failed result re-queries owned purchases from the first page, so a
                    // purchase left unconsumed is still delivered.
                    getProduct(null)
                }
                OrderStatusCode.ORDER_STATE_CANCEL -> {
                    purchased = true
                    startActivity(Intent(this, AppConfig.huaweiOrderActivity))
                }
                // An already-owned product means an earlier purchase was never consumed; it is
                // delivered before buying again.
                OrderStatusCode.ORDER_PRODUCT_OWNED ->
                    getProduct(null)
            }
        }
    }

    /**
     * Builds a consumable purchase request and opens the payment screen; the loading indicator is
     * hidden when the request task succeeds or fails.
     */
    private fun laucherBuy(productId: String, developerPayload: String) {
        showLoading()
        val creatPurchaseIntentReq = PurchaseIntentReq()
        creatPurchaseIntentReq.productId = productId
        // Uses the same price type that getProduct queries, so a purchase left unconsumed here
        // shows up there.
        creatPurchaseIntentReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        creatPurchaseIntentReq.developerPayload = developerPayload
        val task = Iap.getIapClient(this).createPurchaseIntent(creatPurchaseIntentReq)
        task.addOnSuccessListener {
            hideLoading()
            val status = it.status
            // The payment screen opens only when the returned status offers a resolution.
            if (status.hasResolution()) {
                try {
                    status.startResolutionForResult(this@HuaweiMarryPreviewActivity, 6666)
                } catch (exp: IntentSender.SendIntentException) {
                }
            }
        }.addOnFailureListener {
            hideLoading()
            when (it) {
                is IapApiException -> {
                    val returnCode = it.status
                    // The product is already owned: deliver and consume the pending purchases first
                    if (returnCode.statusCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                        getProduct(null)
                    }
                }
            }
        }
    }

    /**
     * Lists owned consumable purchases and delivers each one; a null token asks for the first
     * page.
     */
    private fun getProduct(continuationToken: String?) {
        val ownedPurchasesReq = OwnedPurchasesReq()
        ownedPurchasesReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        ownedPurchasesReq.continuationToken = continuationToken

        val task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq)
        task.addOnSuccessListener {
            // Data and signature lists are read by the same index, so entry i of each belongs to
            // one purchase.
            if (it != null && it.inAppPurchaseDataList != null) {
                for (i in it.inAppPurchaseDataList.indices) {
                    try {
                        // A failed cast or index skips only that purchase, and the loop goes on to
                        // the next one.
                        val purchaseData = it.inAppPurchaseDataList[i] as String
                        val signature = it.inAppSignature[i] as String

                        deliverProduct(purchaseData, signature)
                    } catch (e: Exception) {
                    }
                }
            }
        }.addOnFailureListener(IapFailureHandler.instance)
    }


    /**
     * Consumption runs only after the backend accepts the purchase, so a failed post leaves it
     * owned and getProduct can deliver it later.
     */
    private fun deliverProduct(inAppPurchaseDataStr: String, inAppPurchaseDataSignature: String) {
        // Hidden again in the error branch below or in consumePurchase's listeners.
        showLoading()
        disposables().add(
            httpService().postHuaweiCallback(
                HuaweiRequest(
                    inAppPurchaseDataStr,
                    inAppPurchaseDataSignature
                )
            )
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe(Consumer {
                    consumePurchase(inAppPurchaseDataStr)
                }, Consumer {
                    // The purchase stays unconsumed here, and a long toast is shown.
                    hideLoading()
                    ToastUtils.instance.showLong("\u7f51\u7edc\u94fe\u63a5\u5931\u8d25\uff0c\u8bf7\u679c\u65ad\u65f6\u95f4\u518d\u8bd5")
                })
        )
    }

    private fun consumePurchase(inAppPurchaseDataStr: String) {
        val req = ConsumeOwnedPurchaseReq()
        val purchaseToken = try {
            // The token comes from the same purchase JSON that was sent to the backend.
            InAppPurchaseData(inAppPurchaseDataStr).purchaseToken
        } catch (e: JSONException) {
            ""
        }

        req.purchaseToken = purchaseToken
        // Consuming lets the same consumable product be bought again.
        val task = Iap.getIapClient(this).consumeOwnedPurchase(req)
        task.addOnSuccessListener {
            hideLoading()
            LogHelper.instance.logAndroid(gson().toJson(it).toString())
            val intent = Intent(this@HuaweiMarryPreviewActivity, AppConfig.huaweiOrderActivity)
            // Only this success path sets autosave to true; the cancel and Back paths open the
            // order screen without it.
            intent.putExtra("autosave", true)
            startActivity(intent)
        }.addOnFailureListener {
            hideLoading()
            when (it) {
                is IapApiException -> {
                    val returnCode = it.status
                    returnCode.statusCode
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel is lower-cased so the match is case-insensitive; only the huawei channel
        // looks for pending purchases on start.
        val channel = ImageUtils.instance.getChannel(this).toLowerCase()
        when (channel) {
            "huawei" -> {
                getProduct(null)
            }
        }
    }

    override fun onBackPressed() {
        if (purchased)
            startActivity(Intent(this, AppConfig.huaweiOrderActivity))
        else
            super.onBackPressed()
    }
}
