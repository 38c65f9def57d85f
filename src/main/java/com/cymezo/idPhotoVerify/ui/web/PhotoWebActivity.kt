/*
 * Hosts a web page in a WebView and exposes native actions to its scripts under the name
 * "android": saving a poster, WeChat login, WeChat payment, sharing and going back. Page calls
 * arrive through the @JavascriptInterface methods. Results go back by loading
 * "javascript:androidCallBack..." URLs on the UI thread. Image work runs through RxJava
 * Observables built from loader Callables and composed with ErrorHandler's scheduler transformer,
 * then saves or shares the bitmap. onCreate registers the pay-result and login listeners, and
 * onDestroy clears the pay listener.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.webkit.JavascriptInterface
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.cymezo.idPhotoVerify.ui.pay.PayHelper
import com.cymezo.idPhotoVerify.ui.pay.PayResultState
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.requestPermission
import com.cymezo.idPhotoVerify.view.VivoWebView
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

class PhotoWebActivity : WebInfoActivity(), LoginHelper.LoginCallback {
    /**
     * Left empty; the page learns of a login through onLoginMessage, which forwards the code.
     */
    override fun onLoginSuccess(platform: String, openid: String, token: String) {}

    override fun onLoginFailed(msg: String) {
        loginFailCallBack(msg)
    }

    override fun onLoginMessage(code: String) {
        loginSuccessCallBack(code)
    }

    override fun configureWebView() {
        val ws = findViewById<VivoWebView>(R.id.webView).settings

        val ua = ws.userAgentString
        ws.userAgentString = "$ua app/leqiApp/ex/formal"

        findViewById<VivoWebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    @JavascriptInterface
    fun savePoster(url: String) {
        fetchPosterBitmap(url)
    }

    fun fetchPosterBitmap(url: String) {
        // The bitmap is loaded through PosterLoader under the shared scheduler transformer; a load
        // error is only printed, so neither a toast nor notifySaveResult reports it.
        Observable.fromCallable(PosterLoader(url))
                .compose<Bitmap>(ErrorHandler.getSchedulerTransformer())
                .subscribe(Consumer { bitmap -> saveBitmapWithPermission(bitmap) },
                        Consumer<Throwable> { e -> e.printStackTrace() })

    }

    /**
     * Wraps the blocking ImageLoadRequest.loadBitmap call so that Observable.fromCallable runs it
     * only on subscription; a thrown IOException reaches the error Consumer.
     */
    internal class PosterLoader(private val url: String) : Callable<Bitmap> {
        @Throws(IOException::class)
        override fun call(): Bitmap {
            return ImageLoadRequest.loadBitmap(url)
        }
    }

    private fun saveBitmapWithPermission(bitmap: Bitmap) {
        // If the permission is granted, the poster goes to the public Pictures directory, with a
        // trailing separator appended. In both other callback cases it goes to the app's private
        // files directory instead.
        permissionHelper.requestPermission(RequestCodes.STORAGE_WRITE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
            // 权限通过则保存海报
            saveBitmapToPath(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator)
        }, {
            // 没有权限则保存到应用目录
            saveBitmapToPath(bitmap, filesDir.path)
        }, {
            saveBitmapToPath(bitmap, filesDir.path)
        }, null
        )
    }

    fun notifySaveResult(result: Boolean) {

    }


    /**
     * Success is judged by whether the returned path exists on disk, not only by the path being
     * non-empty.
     */
    private fun handleSavedFile(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            ToastUtils.instance.showLong("保存成功")
            notifySaveResult(true)
        } else {
            ToastUtils.instance.showLong("保存失败")
            notifySaveResult(false)
        }
    }

    // region 微信支付
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Success reports true to the page, while Failure and Cancelled report false; any other
        // state sends nothing.
        PayHelper.instance.setResultListener { state ->
            if (state == PayResultState.Success) {
                callWxPayResult(true)
            } else if (state == PayResultState.Failure || state == PayResultState.Cancelled) {
                callWxPayResult(false)
            }
        }

        LoginHelper.instance.setListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PayHelper.instance.clearResultListener()
    }

    /**
     * Saves as JPEG. A null or empty returned path counts as failure at once; otherwise
     * handleSavedFile checks the file itself.
     */
    private fun saveBitmapToPath(bitmap: Bitmap, filePath: String) {
        val file = File(ImageUtils.getFilePath(filePath))
        val savedPath = BitmapUtils.instance.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)
        if (savedPath == null || savedPath.isEmpty()) {
            ToastUtils.instance.showLong("保存失败")
            notifySaveResult(false)
        } else {
            handleSavedFile(savedPath)
        }
    }

    private fun initWxApi() {
        // The app id is registered with the WeChat API before the login request is made through
        // it.
        App.instance.wxApi.registerApp(AppConfig.config.wxAppId())
        LoginHelper.instance.requestPhotoLogin(App.instance.wxApi)
    }

    /**
     * 返回上一页
     */
    @JavascriptInterface
    fun backNative() {
        // JavaScript interface calls arrive on a WebView background thread, not the UI thread.
        runOnUiThread { onBackPressed() }
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    fun loginWx() {
        Log.i("123", "androidCallBack.startLogin")
        // When WeChat is not installed, only a toast is shown and the page gets no callback.
        if (App.instance.wxApi.isWXAppInstalled) {
            initWxApi()
        } else {
            ToastUtils.instance.showStringRes(R.string.wechat_not_installed)
        }
    }

    fun loginSuccessCallBack(code: String) {
        runOnUiThread {
            // JSONObject.quote wraps the value in double quotes and escapes it, so it is a valid
            // JavaScript string literal; for example ab"c becomes "ab\"c".
            findViewById<VivoWebView>(R.id.webView).loadUrl("javascript:androidCallBack.loginSuccessCallBack(" + JSONObject.quote(code) + ")")
        }
    }

    fun loginFailCallBack(msg: String) {
        runOnUiThread {
            findViewById<VivoWebView>(R.id.webView).loadUrl("javascript:androidCallBack.loginFailCallBack(" + JSONObject.quote(msg) + ")")
        }
    }

    @JavascriptInterface
    fun askWechatRequest(noncestr: String,
                         partnerid: String,
                         prepayid: String,
                         timestamp: String,
                         sign: String,
                         appid: String,
                         `package`: String) {
        // The log entry includes the sign and prepay values passed in from the page.
        Log.i("123", "androidCallBack.askWechatRequest" + noncestr + ":" + partnerid + prepayid + sign + appid + `package`)

        // The parameters are reordered into TenpayParams' order. timestamp.toInt() throws
        // NumberFormatException for non-numeric text, so no request is sent in that case.
        PayHelper.instance.sendTenpayRequest(
                TenpayParams(
                        appid,
                        noncestr,
                        `package`,
                        partnerid,
                        prepayid,
                        sign,
                        timestamp.toInt()
                ), App.instance.wxApi)
    }

    private fun callWxPayResult(state: Boolean) {
        runOnUiThread {
            Log.i("123", "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:$state})")
            // state is put in as the bare literal true or false, so the page gets a boolean value.
            findViewById<VivoWebView>(R.id.webView).loadUrl("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:$state})")
        }
    }
    // endregion

    // region 微信分享

    @JavascriptInterface
    fun shareToWx(scene: Int, url: String, content: String) {
        // Sharing also saves the poster. The same URL is then loaded a second time, independently,
        // for the share itself.
        fetchPosterBitmap(url)

        Observable.fromCallable(ShareImageLoader(url))
                .compose(ErrorHandler.getSchedulerTransformer<Bitmap>())
                .subscribe(Consumer { bitmap -> shareImage(scene, bitmap, content) },
                        Consumer<Throwable> { e -> e.printStackTrace() })
    }

    /**
     * Same loading as PosterLoader, kept as a separate Callable for the share flow.
     */
    internal class ShareImageLoader(private val url: String) : Callable<Bitmap> {

        @Throws(IOException::class)
        override fun call(): Bitmap {
            return ImageLoadRequest.loadBitmap(url)
        }
    }

    fun shareImage(scene: Int, bmp: Bitmap, content: String) {
        // The app id is registered again, so sharing does not depend on a login having registered
        // it first.
        App.instance.wxApi.registerApp(AppConfig.config.wxAppId())

        // 100x100 的缩略图
        var sharePic = BitmapUtils.instance.scaleKeepAspect(100, 100, bmp)

        // PNG bytes of the scaled thumbnail are sent as thumbnail data alongside the full-size
        // bitmap.
        val bytes = ImageUtils.instance.compressToBytes(sharePic, Bitmap.CompressFormat.PNG)
        ShareHelper.instance.shareImageToWeChat(App.instance.wxApi, bmp, content, bytes, scene)

    }

}

// endregion 微信分享
