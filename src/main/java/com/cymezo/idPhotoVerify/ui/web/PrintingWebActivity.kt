/*
 * Opens the print-ordering web page for ID photos and connects it to native payment and print
 * submission. Companion functions first make sure the print configuration is loaded, fetching it
 * when it is missing. They then build the page URL with the spec, token and available payment
 * methods, and launch this activity with the print requests as an extra. The page calls back
 * through the "payment" JavaScript interface: requestImage fills in consignee details on a chosen
 * request and submits it, and the returned image key is pushed back into the page. PayHelper
 * results reach the page through a listener that is set in onCreate and cleared in onDestroy.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.WechatPayParams
import com.cymezo.idPhotoVerify.ui.pay.PayHelper
import com.cymezo.idPhotoVerify.ui.pay.PayResultState as PayResult
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.logAndReturn
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_web_info.*
import okhttp3.HttpUrl
import org.json.JSONObject

class PrintingWebActivity : WebInfoActivity() {

    companion object {
        /**
         * These serials are the keys in the "data" JSON, and requestImage(json) maps them back to
         * requests: origin is index 0 and formal is index 1.
         */
        private const val ORIGIN_SERIAL = "origin"
        private const val FORMAL_SERIAL = "formal"

        /**
         * "alipay" is always listed, and "wechat" is added only when WeChat is installed, e.g.
         * "alipay,wechat".
         */
        private fun payment(): String {
            return mutableListOf("alipay").apply {
                if (App.wxApi.isWXAppInstalled) {
                    add("wechat")
                }
            }.joinToString(",")
        }

        /**
         * Held in the companion, so all instances share it; a second fetch replaces the reference,
         * and onDestroy disposes whichever is current.
         */
        private var disposable: Disposable? = null

        /**
         * Runs [action] right away when the print configuration is present,
         * otherwise fetches and stores the configuration first.
         */
        private fun checkAndStart(action: () -> Unit) {
            // A non-null printPlatformId is taken to mean the configuration is already applied.
            if (AppConfig.config.printPlatformId != null) {
                action()
            } else {
                disposable = App.component.httpService().configurations()
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .subscribe(
                        { configs ->
                            AppConfig.config.applyConfigurations(configs)
                            action()
                        },
                        { e ->
                            ToastUtils.showError(e)
                            // On failure the action never runs, so no page is opened.
                            AppConfig.config.homeEnabled = false
                        }
                    )
            }
        }

        /**
         * list needs at least one element, and two when printRequest has more than one, because
         * createJson reads list[1]; a null isMarriage throws at the !!.
         */
        fun toPrinting(
            context: Context,
            list: List<PrintResponse>,
            printRequest: ArrayList<PrintRequest>,
            isMarriage: Boolean? = false
        ) {
            checkAndStart {
                val uri = Uri.parse(AppConfig.config.printUrl).buildUpon().apply {
                    appendQueryParameter("spec_name", list[0].specName)
                    appendQueryParameter("sheets_number", list[0].unitPerPrinting.toString())
                    appendQueryParameter("token", token())
                    appendQueryParameter("payment", payment())
                    if (isMarriage!!) {
                        appendQueryParameter("isMarriage", "isMarriage")
                    }
                    // "data" is added only for multi-request orders, such as an origin plus a
                    // formal photo.
                    if (printRequest.size > 1) {
                        appendQueryParameter("data", createJson(list))
                    }
                    appendQueryParameter("image_url", list[0].imageUrl)
                }
                start(context, uri.toString(), printRequest)
            }
        }

        fun toList(context: Context) {
            checkAndStart {
                // HttpUrl.parse returns null for an unparsable printUrl, which the !! turns into
                // an exception.
                val url = HttpUrl.parse(AppConfig.config.printUrl)!!.newBuilder()
                        .addQueryParameter("route_to", "order")
                        .addQueryParameter("token", token())
                        .addQueryParameter("payment", payment())
                        .build()
                        .toString()
                start(context, url)
            }
        }

        /**
         * Builds the "data" parameter holding the origin (first) and formal (second) image urls.
         */
        private fun createJson(list: List<PrintResponse>): String {

            for (response in list) {
                response.imageUrl?.logAndReturn()
            }

            // The serialized result looks like
            // {"origin":{"imageUrl":"…","serialNumber":"origin"},"formal":{"imageUrl":"…","serialNumber":"formal"}},
            // and the page echoes the serialNumber back.
            val targetImageInfo = mapOf<String, Any>(
                "imageUrl" to list[1].imageUrl!!,
                "serialNumber" to FORMAL_SERIAL
            )
            val map = mapOf<String, Any?>(
                ORIGIN_SERIAL to mapOf<String, Any>("imageUrl" to list[0].imageUrl!!,
                    "serialNumber" to ORIGIN_SERIAL),
                FORMAL_SERIAL to targetImageInfo
            )

            return App.component()
                .gson()
                .toJson(map)
        }

        private fun token(): String {
            // Formatted as "Bearer <printPlatformId>:<userKey>"; only called once checkAndStart
            // has the configuration.
            return "Bearer ${AppConfig.config.printPlatformId}:${AppConfig.config.userKey}"
        }

        /**
         * The requests travel as the "print request" extra, which onCreate reads back with
         * getParcelableArrayListExtra.
         */
        private fun start(
            context: Context,
            url: String,
            printRequest: ArrayList<PrintRequest>? = null
        ) {
            LogHelper.logAndroid(url)
            context.startActivity(
                Intent(context, PrintingWebActivity::class.java)
                    .putExtra("url", url)
                    .also {
                        if (printRequest != null) {
                            it.putExtra("print request", printRequest)
                        }
                    }
            )
        }
    }

    /**
     * Holds whichever request the latest requestImage call selected.
     */
    private var printRequest: PrintRequest? = null

    /**
     * Set once a print request has been submitted; going back then opens the order list.
     */
    private var orderCreated = false

    /**
     * Null when the activity was opened through toList, since no extra is passed there.
     */
    private var printRequests: ArrayList<PrintRequest>? = null

    /**
     * Callers may be on the pay callback or JS bridge threads, but loadUrl must run on the UI
     * thread; true yields __onAppMessage({type:'payResult',value:true}).
     */
    private fun onResult(result: Boolean) {
        runOnUiThread {
            webView.loadUrl("javascript:__onAppMessage({type:'payResult',value:$result})")
        }
    }

    private fun upload(request: PrintRequest) {
        // This is set before the request is sent, so it stays true even if submission fails.
        orderCreated = true
        disposables.add(httpHelper
            .submitPrint(request)
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe {
                showLoadingDefault()
            }
            .doOnTerminate {
                hideProgress()
            }
            .subscribe(
                {
                    LogHelper.logAndroid(Gson().toJson(request))
                    // The server's image key is handed to the page, which continues the flow from
                    // there.
                    uploadImage(it.imageKey!!)
                },
                {
                    ToastUtils.showError(it)
                }
            ))
    }

    private fun uploadImage(imageKey: String) {
        // JSONObject.quote wraps and escapes the key as a string literal, so quotes or backslashes
        // in it cannot break the script.
        webView.loadUrl("javascript:__onAppMessage({type:'uploadImage',value:${JSONObject.quote(imageKey)}})")
    }

    override fun configureWebView() {
        webView.settings.apply {
            // Appends an app marker to the default user agent.
            userAgentString = "$userAgentString app/leqiApp/formal"
        }
        // Exposes this activity to page scripts as window.payment; only @JavascriptInterface
        // methods are callable.
        webView.addJavascriptInterface(this, "payment")
    }

    @Suppress("unused")
    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        PayHelper.payWithParams(orderStr, this)
    }

    @Suppress("unused")
    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String) {
        // The app id comes from config, and the page's arguments are reordered to match the
        // WechatPayParams constructor, with sign before timestamp.
        PayHelper.sendWechatPay(WechatPayParams(AppConfig.config.wechatAppId, noncestr, partnerid, prepayid, sign,
            timestamp))
    }

    @Suppress("unused")
    @JavascriptInterface
    fun moreOrder() {
        // JavaScript bridge calls arrive on a background thread, so navigation is posted to the UI
        // thread.
        runOnUiThread {
            toMain()
        }
    }

    override fun onBackPressed() {
        when {
            // Web history is unwound first; then the order screen takes this activity's place.
            webView.canGoBack() -> webView.goBack()
            orderCreated -> {
                startActivity(
                    Intent(this, AppConfig.huaweiOrderActivity)
                        .putExtra("scroll", false)
                        .putExtra("from orders", true)
                )
                // Finishing keeps this page off the back stack behind the order screen.
                finish()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Failure and Cancelled both report false to the page; only Success reports true.
        PayHelper.setResultListener {
            when (it) {
                PayResult.Success -> onResult(true)
                PayResult.Failure,
                PayResult.Cancelled -> onResult(false)
            }
        }
        printRequests = intent.getParcelableArrayListExtra("print request")
    }

    override fun openWithWebView(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener stops PayHelper from calling into a destroyed activity.
        PayHelper.setResultListener(null)
        disposable?.dispose()
    }

    @Suppress("unused")
    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        // This two-argument form always uses the first request.
        printRequest = printRequests!![0]
        printRequest?.let {
            // The page sends the name as "<name>-leqi-<count>", e.g. "Li-leqi-2" gives name "Li"
            // and 2 copies. Without the separator, nameParts[1] throws, and a non-numeric count
            // throws NumberFormatException.
            val nameParts = name.split("-leqi-")
            it.consigneeName = nameParts[0]
            it.consigneePhone = phone
            it.printNumber = nameParts[1].toInt()
            upload(it)
        }
    }

    @Suppress("unused")
    @JavascriptInterface
    fun requestImage(json: String) {
        LogHelper.logAndroid(json)
        val jsonObject = gson.fromJson(json, JsonObject::class.java)
        // A serial other than origin or formal leaves printRequest null, so nothing is uploaded.
        printRequest = when (jsonObject["serialNumber"].asString) {
            ORIGIN_SERIAL -> printRequests!![0]
            FORMAL_SERIAL -> printRequests!![1]
            else -> null
        }

        printRequest?.let {
            it.consigneeName = jsonObject["name"].asString
            it.consigneePhone = jsonObject["phone"].asString
            // asInt requires a numeric printNumber, e.g. 2 or "2".
            it.printNumber = jsonObject["printNumber"].asInt
            upload(it)
        }
    }
}
