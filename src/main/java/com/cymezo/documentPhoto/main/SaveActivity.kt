/*
 * Shows the final preview and price of an ID photo and starts payment for it. initUI reads the
 * photo result, spec and options from the launching intent, loads previews with Glide and fills in
 * the prices. The multi-colour toggle drives both the shown total and the background index sent at
 * checkout. On the Huawei channel, "next" runs a chain: server order, Huawei pay lookup, IAP
 * purchase intent, result in onActivityResult, server delivery callback, then consumption. Other
 * channels pass the same options to PayNewActivity instead. The purchased flag, set on a
 * successful payment, makes onBackPressed open the main class with autosave rather than go back.
 */
package com.cymezo.documentPhoto.main

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.support.api.client.Status
import com.cymezo.documentPhoto.R
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.HuaweiRequest
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.trackClick
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView

import org.json.JSONException

class SaveActivity : BaseActivity() {

    /**
     * Read from the "serialNumber" extra; its serialNumber goes into orders and its url and
     * urlPrint lists are indexed by selectedIndex.
     */
    private var serialNumberResult: SerialNumberResult? = null
    /**
     * Background index from the "backNumber" extra, default 0; it indexes spec.backgroundColor,
     * url and urlPrint, so it must be within all three lists.
     */
    private var selectedIndex: Int = 0
    /**
     * When true, orders carry -1 instead of selectedIndex and the colour list shows every spec
     * colour.
     */
    private var multiColor: Boolean = false
    private var clothed: Boolean = false
    private var spec: SpecInfo? = null
    /**
     * Set only when a payment result returns code 0; it changes what onBackPressed does.
     */
    private var purchased = false
    /**
     * Defaults to true when the intent has no "beautify" extra.
     */
    private var beautify: Boolean = false

    /**
     * Posts the signed purchase data to the server callback and consumes the purchase only if the
     * post succeeds, so after a failed post the purchase stays unconsumed and queryOwnedPurchases
     * can find it again.
     */
    private fun deliverProduct(
        inAppPurchaseDataStr: String,
        inAppPurchaseDataSignature: String
    ) {
        showLoadingDefault()
        disposables.add(
            httpHelper
                .postHuaweiCallback(
                    HuaweiRequest(
                        inAppPurchaseDataStr,
                        inAppPurchaseDataSignature
                    )
                )
                .map(
                    com.cymezo.idPhotoVerify.http.ResponseBodyExtractor()
                )
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe(
                    {
                        // The loading view stays up here; consumePurchase hides it in both of its
                        // callbacks.
                        consumePurchase(inAppPurchaseDataStr)
                    },
                    {
                        hideProgress()
                        ToastUtils.instance.showLong("服务器链接失败，请稍后重试")
                    }
                )
        )
    }

    /**
     * Creates the server order, then fetches the Huawei pay data for that order id, and starts the
     * IAP purchase from the result.
     */
    private fun createOrder(request: ConfirmOrderRequest) {
        // Kept outside the stream so the subscriber can still read the order id after concatMap
        // has switched to the pay response.
        var confirmedOrder: ConfirmedOrder? = null
        disposables.add(
            httpHelper
                .createEleOrder(request)
                .map(
                    com.cymezo.idPhotoVerify.http.ResponseBodyExtractor()
                )
                .concatMap {
                    confirmedOrder = it
                    httpHelper
                        .getHuaweiPay(it.orderId!!)
                        .map(
                            com.cymezo.idPhotoVerify.http.ResponseBodyExtractor()
                        )
                }
                .compose(
                    ErrorHandler.getSchedulerTransformer()
                )
                .doOnSubscribe {
                    showLoadingDefault()
                }
                .doOnTerminate {
                    hideProgress()
                }
                .subscribe(
                    {
                        // Example: code 200 with an order starts a purchase of commodity_id with
                        // orderId as payload; any other code opens the main class and shows
                        // it.error as an error.
                        if (confirmedOrder != null && it.code == 200) {
                            startPurchase(it.commodity_id, confirmedOrder!!.orderId!!)
                        } else {
                            simpleStart(AppConfig.mainClass)
                            ToastUtils.instance.showError(Throwable(it.error))
                        }
                    },
                    {
                        ToastUtils.instance.showError(it)
                    }
                )
        )
    }

    /**
     * 通过此方法查询用户是否有未发货的商品，如果有则可以发货
     * 如果一个消耗型商品被购买后，开发者没有及时发货同时没有进行消耗，则该商品就属于未发货商品。
     * 只有消耗型商品才会查到，非消耗型商品查不到未消耗的数据
     *
     * @param continuationToken
     */
    private fun queryOwnedPurchases(continuationToken: String?) {
        // Price type 0 matches the type used in startPurchase, so the query returns the same kind
        // of product that is bought here.
        val req = OwnedPurchasesReq()
        req.priceType = 0
        // Null asks for the first page; every call here passes null and the result's continuation
        // token is not followed.
        req.continuationToken = continuationToken
        Iap.getIapClient(this).obtainOwnedPurchases(req)
            .addOnSuccessListener(OnSuccessListener { result -> // Obtain the execution result.
                if (result != null && result.inAppPurchaseDataList != null) {
                    // Purchase data and signatures are paired by index; an exception on one pair
                    // is caught so the remaining pairs are still delivered.
                    for (i in 0 until result.inAppPurchaseDataList.size) {
                        try {
                            val inAppPurchaseDataStr = result.inAppPurchaseDataList[i]
                            val inAppSignature = result.inAppSignature[i]
                            deliverProduct(inAppPurchaseDataStr, inAppSignature)
                        } catch (e: Exception) {
                        }
                    }
                }
            })
            .addOnFailureListener { }
    }

    /**
     * 创建支付请求
     */
    private fun startPurchase(productId: String, developerPayload: String) {
        // The loading view is hidden in both listeners once the intent task completes.
        showLoadingDefault()
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = 0
        // Carries the server order id, linking the store purchase to the order made in
        // createOrder.
        req.developerPayload = developerPayload
        Iap.getIapClient(this).createPurchaseIntent(req)
            .addOnSuccessListener(OnSuccessListener { result ->
                hideProgress()
                val status: Status = result.status
                // The payment screen opens only when the status has a resolution; request code
                // 6666 must match the check in onActivityResult.
                if (status.hasResolution()) {
                    try {
                        // 6666 is the development of the request code
                        status.startResolutionForResult(this@SaveActivity, 6666)
                    } catch (exp: IntentSender.SendIntentException) {
                    }
                }
            })
            .addOnFailureListener(OnFailureListener { e ->
                hideProgress()
                if (e is IapApiException) {
                    val returnCode = e.statusCode
                    // On status 60051, owned purchases are queried and delivered; other failure
                    // codes only hide the progress.
                    if (returnCode == 60051) {
                        queryOwnedPurchases(null)
                    }
                }
            })
    }

    /**
     * 消耗已发货的商品
     *
     * @param inAppPurchaseData
     */
    private fun consumePurchase(inAppPurchaseData: String) {
        val req = ConsumeOwnedPurchaseReq()
        var purchaseToken = ""
        // If the purchase JSON cannot be parsed, an empty token is sent to consumeOwnedPurchase.
        purchaseToken = try {
            InAppPurchaseData(inAppPurchaseData).purchaseToken
        } catch (e: JSONException) {
            ""
        }
        req.purchaseToken = purchaseToken
        Iap.getIapClient(this).consumeOwnedPurchase(req)
            .addOnSuccessListener(OnSuccessListener<ConsumeOwnedPurchaseResult> {
                LogHelper.instance.logAndroid(gson.toJson(it).toString())
                hideProgress()
                // After a payment in this screen purchased is true, so this opens the main class
                // with autosave; a purchase delivered from queryOwnedPurchases with purchased
                // still false just goes back.
                onBackPressed()
            })
            .addOnFailureListener { e ->
                hideProgress()
                if (e is IapApiException) {
                    val returnCode = e.statusCode
                }
            }
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.multiColor).setOnClickListener {
            // Turning the toggle on lists every spec colour; turning it off lists only the colour
            // at selectedIndex. Both branches need spec to be non-null.
            multiColor = !multiColor
            if (multiColor) {
                findViewById<ImageView>(R.id.multiColor).setImageResource(R.drawable.choiced_icon)
                findViewById<ColorListView>(R.id.colorList).setData(spec!!.backgroundColor)
            } else {
                findViewById<ImageView>(R.id.multiColor).setImageResource(R.drawable.choicenormal_icon)
                findViewById<ColorListView>(R.id.colorList).setData(listOf(spec!!.backgroundColor!![selectedIndex]))
            }
            updateTotalPrice()
        }
        // Clicking the row does not toggle multiColor; it only redraws the icon and the total from
        // the current state.
        findViewById<RelativeLayout>(R.id.Remulti).setOnClickListener {
            if (multiColor) {
                findViewById<ImageView>(R.id.multiColor).setImageResource(R.drawable.choiced_icon)
            } else {
                findViewById<ImageView>(R.id.multiColor).setImageResource(R.drawable.choicenormal_icon)
            }
            updateTotalPrice()
        }
        findViewById<LinearLayout>(R.id.next).setOnClickListener {
            trackClick("16")
            // The channel name is lowercased, so any casing of "huawei" takes the in-app purchase
            // path.
            if (ImageUtils.getChannel(this@SaveActivity).toLowerCase() == "huawei") {
                // The background index is -1 for multi-colour, otherwise selectedIndex; beautify
                // and clothed keep the values from the launching intent.
                val confirmOrderRequest = ConfirmOrderRequest(
                    serialNumberResult!!.serialNumber,
                    beautify,
                    if (multiColor) -1 else selectedIndex,
                    "",
                    clothed
                )
                generateOrders(confirmOrderRequest)
            } else {
                val payIntent = Intent(this@SaveActivity, PayNewActivity::class.java)
                payIntent.putExtra("pay from", "Preview")
                payIntent.putExtra("backNumber", if (multiColor) -1 else selectedIndex)
                payIntent.putExtra("beautify", beautify)
                payIntent.putExtra("clothed", clothed)
                // Uses the same order of checks as updateTotalPrice, so the amount passed on
                // equals the shown total; for example clothed and multiColor both true give
                // bothPrice.
                payIntent.putExtra("SMUDGE_RESULT", (when {
                    clothed && multiColor -> AppConfig.config.bothPrice()
                    clothed -> AppConfig.config.clothedPrice()
                    multiColor -> AppConfig.config.multiColorPrice()
                    else ->
                        AppConfig.config.basePrice()
                }))
                payIntent.putExtra("serialNumber", serialNumberResult!!.serialNumber)
                payIntent.putExtra("spec id", spec!!.specId)
                payIntent.putExtra("spec name", spec!!.specName)
                startActivity(payIntent)
                // purchased is still false here, so this runs the default back handling and closes
                // the screen behind the payment screen.
                onBackPressed()
            }
        }
    }

    /**
     * Creates a server order with beautify always true and passes the ConfirmedOrder to action; an
     * index of -2 only shows the "choose a background" toast and sends nothing.
     */
    @SuppressLint("CheckResult")
    fun requestCommitOrder(serialNumber: String, clothed: Boolean, action: (ConfirmedOrder) -> Unit) {
        // Copied once, so the request uses the index as it was when the call was made.
        val indexSender = selectedIndex
        if (indexSender == -2) {
            ToastUtils.instance.showLong("请选择背景")
            return
        }
        disposables.add(
            httpHelper
                .createEleOrder(
                    ConfirmOrderRequest(
                        serialNumber,
                        true,
                        indexSender,
                        "",
                        clothed
                    )
                )
                .map(
                    com.cymezo.idPhotoVerify.http.ResponseBodyExtractor()
                )
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe {
                    showLoadingDefault()
                }
                .doOnTerminate {
                    hideProgress()
                }
                .subscribe({ action(it) }, { ToastUtils.instance.showError(it) })
        )
    }

    override fun initUI() {
        super.initUI()

        // Unlike the other options, beautify defaults to true.
        selectedIndex = intent.getIntExtra("backNumber", 0)
        beautify = intent.getBooleanExtra("beautify", true)
        clothed = intent.getBooleanExtra("clothed", false)
        serialNumberResult = intent.getParcelableExtra("serialNumber")
        spec = intent.getParcelableExtra("spec")
        // Without a spec the screen closes and returns, because every later use of spec
        // dereferences it with !!.
        if (spec == null) {
            onBackPressed()
            return
        }
        if (ImageUtils.getChannel(this@SaveActivity).toLowerCase() == "huawei") {
            // onCreate makes the same query on this channel, so leftover purchases are looked for
            // on both paths.
            queryOwnedPurchases(null)
        }
        findViewById<TextView>(R.id.specname).text = spec!!.specName
        findViewById<TextView>(R.id.sizrtxt).text = spec!!.pxString + " | " + spec!!.mmString

        // The base line shows the clothed price when clothed is set.
        val basePrice = (if (clothed) AppConfig.config.clothedPrice() else AppConfig.config.basePrice())
        findViewById<TextView>(R.id.baseprice).text = "¥${FormatUtils.fmt(basePrice.toLong())}"

        // Shows the multi-colour surcharge as a difference: if multiColorPrice were 1500 and
        // basePrice 1000, fmt receives 500.
        findViewById<TextView>(R.id.multiprice).text =
            "¥${FormatUtils.fmt(AppConfig.config.multiColorPrice().toLong() - AppConfig.config.basePrice())}"
        // A null isPrint counts as false and hides both print views.
        findViewById<ImageView>(R.id.paperPreview).visibility = if (spec!!.isPrint == true) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.paimage).visibility = if (spec!!.isPrint == true) View.VISIBLE else View.GONE
        findViewById<ColorListView>(R.id.colorList).setColors(
            listOf(spec!!.backgroundColor!![selectedIndex]),
            R.layout.color_item_smaller_rect, { }
        )
        updateTotalPrice()
        // The print preview is loaded only for print specs, from urlPrint at selectedIndex, with a
        // placeholder if the load fails.
        if (findViewById<ImageView>(R.id.paperPreview).visibility == View.VISIBLE)
            Glide.with(this)
                .asBitmap()
                .load(serialNumberResult!!.urlPrint!![selectedIndex])
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<ImageView>(R.id.paperPreview).setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        findViewById<ImageView>(R.id.paperPreview).setImageResource(R.drawable.printing_placeholder)
                    }
                })
        // The single preview is always loaded, from url at selectedIndex, falling back to a
        // placeholder.
        Glide.with(this)
            .asBitmap()
            .load(serialNumberResult!!.url!![selectedIndex])
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    findViewById<ImageView>(R.id.singlePreview).setImageBitmap(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    findViewById<ImageView>(R.id.singlePreview).setImageResource(R.drawable.single_placeholder)
                }
            })


    }

    @SuppressLint("CheckResult")
    fun generateOrders(serialNumber: ConfirmOrderRequest) {
        // Delegates unchanged to createOrder.
        createOrder(serialNumber)
    }

    fun updateTotalPrice() {
        // The checks run in order: both options give bothPrice, then clothed alone, then
        // multiColor alone, otherwise basePrice.
        val totalPrice = when {
            clothed && multiColor -> AppConfig.config.bothPrice()
            clothed -> AppConfig.config.clothedPrice()
            multiColor -> AppConfig.config.multiColorPrice()
            else -> AppConfig.config.basePrice()
        }
        // Unlike the base and multi prices, the total is shown without the ¥ sign.
        findViewById<TextView>(R.id.totalPrice).text = "${FormatUtils.fmt(totalPrice.toLong())}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * requestCode与createPurchaseIntent请求时的requestCode一致
         * data為null, 异常处理
         */
        if (requestCode == 6666) {
            // Without data nothing is parsed and no state changes.
            if (data == null) {
                return
            }
            /**
             * data不為null,通过parsePurchaseResultInfoFromIntent()方法解析支付数据
             */
            val purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data)
            // Code 0 marks the purchase and delivers it; 60000 leaves the screen; -1 and 60051
            // look up owned purchases; any other code is ignored.
            when (purchaseResultInfo.returnCode) {
                // 支付成功
                0 -> {
                    // 获取支付成功后的签名数据
                    try {
                        // Set before delivery, so back navigation leads to the main class even if
                        // the server callback later fails.
                        purchased = true
                        val inAppPurchaseData = purchaseResultInfo.inAppPurchaseData
                        val inAppPurchaseDataSignature =
                            purchaseResultInfo.inAppDataSignature
                        LogHelper.instance.logAndroid(gson.toJson(purchaseResultInfo).toString())
                        deliverProduct(inAppPurchaseData, inAppPurchaseDataSignature)
                    } catch (e: Exception) {
                    }
                }

                60000 -> {
                    onBackPressed()
                }
                -1, 60051 ->
                // 查询消耗型商品信息
                    queryOwnedPurchases(null)
            }
        }
    }

    override fun onBackPressed() {
        // After a purchase, back opens the main class with autosave set and finishes this screen;
        // otherwise default back handling runs.
        if (purchased) {
            val intent2 = Intent(this, AppConfig.mainClass)
            intent2.putExtra("autosave", true)
            startActivity(intent2)
            finish()
        } else super.onBackPressed()
    }

    override fun getViewId(): Int {
        return R.layout.activity_save
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("保存电子照")

        // On the Huawei channel, owned but unconsumed purchases are delivered as soon as the
        // screen is created.
        if (ImageUtils.getChannel(this@SaveActivity).toLowerCase() == "huawei") {
            queryOwnedPurchases(null)
        }
    }
}
