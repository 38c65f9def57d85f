/*
 * Runs the Huawei in-app purchase flow for a preview screen. generateOrders creates a server
 * order, fetches the matching Huawei commodity id, and launches the purchase intent with the order
 * id as developer payload. The purchase screen reports back through onActivityResult under request
 * code 6666. A returned purchase, or each owned purchase listed by getProduct, is posted to the
 * server by deliverProduct, then consumed, and the order activity opens. isPay makes Back open the
 * order activity instead of closing.
 */
package com.cymezo.documentPhoto.main

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.cymezo.documentPhoto.R
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.HuaweiRequest
import com.cymezo.idPhotoVerify.ui.preview.NewPreviewActivity
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer
import org.json.JSONException

class HuaweiPreviewActivity : NewPreviewActivity() {
    // 创建订单，再获取对应的华为商品信息并发起购买
    override fun generateOrders(serialNumber: ConfirmOrderRequest) {
        // Keeps the created order so the final subscriber, which only receives the Huawei pay
        // response, can still read its orderId. It is assigned inside concatMap before the second
        // request starts.
        var confirmedOrder : ConfirmedOrder? = null
        compositeDisposable.add(httpHelper.createEleOrder(serialNumber)
            .map(ResponseBodyExtractor())
            .concatMap {
                confirmedOrder = it
                httpService.getHuaweiPay(it.orderId!!).map(ResponseBodyExtractor())
            }
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe { showLoading() }
            .doOnTerminate { hideLoading() }
            .subscribe({
                // The purchase is launched only if the order was captured. Errors from either
                // request reach ThrowableLogger, which shows them as a toast.
                if (confirmedOrder != null) {
                    laucherBuy(it.commodity_id, confirmedOrder!!.orderId!!)
                }
            }, ThrowableLogger))
    }

    private var isPay = false
    private fun laucherBuy(productId: String, developerPayload: String) {
        showLoading()
        val req = PurchaseIntentReq()
        req.productId = productId //商品ID
        req.priceType = 0  //类型，0代表是消耗型商品
        req.developerPayload = developerPayload
        val task = Iap.getIapClient(this).createPurchaseIntent(req)
        task
            .addOnSuccessListener { result ->
                hideLoading()
                val status = result.status
                // The purchase screen starts only when the status carries a resolution. Request
                // code 6666 lets onActivityResult recognise its result, and a SendIntentException
                // is swallowed.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this, 6666)
                    } catch (exp: IntentSender.SendIntentException) {
                    }
                }
            }
            .addOnFailureListener {e ->
                hideLoading()
                if (e is IapApiException) {
                    val returnCode = e.statusCode
                    // Status code 60051 switches to listing owned purchases, so an existing
                    // purchase is delivered and consumed instead.
                    if (returnCode == 60051) {
                        getProduct(null)
                    }
                }
            }
    }

    /**
     * Shared failure handler for getProduct; it reads the status code but takes no further action.
     */
    private val PurchaseFailureListener = OnFailureListener {e ->
        if (e is IapApiException) {
            val returnCode = e.statusCode
        }
    }

    private fun getProduct(continuationToken: String? ) {
        val req = OwnedPurchasesReq()
        req.priceType = 0
        // Every caller passes null, so only the first page of owned purchases is requested.
        req.continuationToken = continuationToken
        val task = Iap.getIapClient(this).obtainOwnedPurchases(req)
        task
            .addOnSuccessListener { result ->
                if (result?.inAppPurchaseDataList != null  ){
                    val size = result.inAppPurchaseDataList.size
                    // The data and signature lists are read at the same index. An entry whose
                    // lookup or cast throws is skipped, and the loop moves on to the next one.
                    for (i in 0..size-1){
                        try {
                            val inAppPurchaseData = result.inAppPurchaseDataList[i] as String
                            val inAppSignature = result.inAppSignature[i] as String
                            deliverProduct(inAppPurchaseData, inAppSignature)
                        }catch (e:Exception){

                        }
                    }
                }
            }
            .addOnFailureListener(PurchaseFailureListener)
    }

    /**
     * Server verification must succeed before consumePurchase runs. If it fails, loading is
     * hidden, a network-error toast is shown, and the purchase is left unconsumed.
     */
    private fun deliverProduct(inApppurchaseData : String, inAppPurchaseDataSignature : String){
        showLoading()
        compositeDisposable.add(httpHelper.postHuaweiCallback(HuaweiRequest(inApppurchaseData, inAppPurchaseDataSignature))
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe(
                {
                    consumePurchase(inApppurchaseData)
                }, {
                    hideLoading()
                    ToastUtils.instance.showLong("网络链接失败，请果断时间再试")
                }
            ))
    }

    private fun consumePurchase(inAppPurchaseDataStr :String){
        val req = ConsumeOwnedPurchaseReq()
        // The purchase token is parsed from the JSON purchase data; a JSONException is caught
        // rather than thrown.
        val purchaseToken = try {
            InAppPurchaseData(inAppPurchaseDataStr).purchaseToken
        }catch (e:JSONException){
            ""
        }
        req.purchaseToken = purchaseToken
        val task = Iap.getIapClient(this).consumeOwnedPurchase(req)
        task
            .addOnSuccessListener { result ->
                LogHelper.instance.logAndroid(gson.toJson(result).toString())
                hideLoading()
                val intent = Intent(this@HuaweiPreviewActivity, AppConfig.config.huaweiOrderActivity)
                // Only this path, after a successful consume, passes autosave=true; the other
                // routes to the order activity omit it.
                intent.putExtra("autosave", true)
                startActivity(intent)
            }
            .addOnFailureListener { e ->
                hideLoading()
                if (e is IapApiException) {
                    val returnCode = e.statusCode

                }
            }
    }

    override fun getViewId(): Int {
        return R.layout.activity_new_preview
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6666) {
            // A result without data is ignored and leaves isPay unchanged.
            if (null == data) {
                return
            }
            val purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data)
            // Return codes -1 and 60051 both re-list owned purchases, instead of using data from
            // this intent.
            when (purchaseResultInfo.returnCode) {
                -1  ->
                    getProduct(null)
                60051 -> {
                    getProduct(null)
                }
                0 ->
                    try{
                        // isPay is set before delivery, so Back leads to the order activity even
                        // if reading the data throws.
                        isPay = true
                        val purchaseData = purchaseResultInfo.inAppPurchaseData
                        val signData = purchaseResultInfo.inAppDataSignature
                        LogHelper.instance.logAndroid(gson.toJson(purchaseResultInfo).toString())
                        deliverProduct(purchaseData, signData)
                    }catch (exe :Exception){ }
                // Code 60000 opens the order activity directly, without delivering or consuming
                // anything.
                60000 ->{
                    isPay = true

                    startActivity(Intent(this, AppConfig.config.huaweiOrderActivity))
                }
            }
        }
    }

    private object ThrowableLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtils.instance.showError(e)
        }
    }

    override fun onBackPressed() {
        // After a purchase result, Back starts the order activity instead of finishing this
        // screen.
        if (isPay) {
            startActivity(Intent(this@HuaweiPreviewActivity, AppConfig.config.huaweiOrderActivity))
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channel = ImageUtils.instance.getChannel(this)
        // The channel check ignores case. On this channel, owned purchases are delivered and
        // consumed as soon as the screen is created.
        if (channel.toLowerCase() == "huawei") {
            getProduct(null)
        }
    }
}
