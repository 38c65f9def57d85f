/*
 * Shows the web page named by the intent's "url" extra, either in a Custom Tab pinned to the
 * com.android.chrome package (after which this screen closes) or in the layout's own WebView.
 * initUI reads and normalises the url and sets up the optional txtSave button, then onCreate picks
 * the Custom Tab or refresh, and refresh loads the live page or a bundled asset copy when the
 * network is down. The chrome client drives the progress bar and stores the page's file-chooser
 * callback in mUploadMessage until onActivityResult answers it. Long-pressing an image offers to
 * save it once storage permission is granted. Subclasses may supply their own WebViewClient, extra
 * settings in configureWebView, or force the WebView through openWithWebView.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.util.PermissionGrantActivity
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.PrefsStore
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.colorCompat
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_web_info.*

import java.io.File
import java.net.URLEncoder

open class WebInfoActivity : BaseActivity() {

    /**
     * Replaced by a new animator on every progress update in setProgressAnimation and only read
     * after that first assignment, so it is never touched before a page reports progress.
     */
    private lateinit var progressAnimator: ObjectAnimator

    /**
     * At most one pending file-chooser callback from the page; an older one is answered with null
     * before a new one takes its place, and onActivityResult clears it once it has been answered.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request code handed to startActivityForResult for the chooser and matched again in
     * onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 1

    /**
     * Every step sits inside a try whose catch swallows any exception, so a failure part-way
     * leaves whatever was set before it.
     */
    override fun initUI() {
        hideHint()
        try {
            webView.setBackgroundColor(colorCompat(R.color.transparent))
            webView.visibility = View.INVISIBLE

            // Stored in the url field that refresh and launchChrome read later.
            url = intent.getStringExtra("url")

            // A missing or blank extra ends the screen here, and onCreate then stops on its
            // isFinishing check.
            if (url.isNullOrBlank()) {
                finish()
                return
            }
            val uri = Uri.parse(url)//加上http
            if (uri.scheme == null) {
                url = "https://$url"
            }

            // "show" decides whether txtSave appears, and "titleString" replaces its label only
            // when non-empty; that label later selects what a tap on txtSave does.
            val showSave = intent.getBooleanExtra("show", false)
            val saveLabel = intent.getStringExtra("titleString")

            if (showSave) {
                if (saveLabel != null && saveLabel.isNotEmpty()) {
                    txtSave.text = saveLabel
                }
                txtSave.visibility = View.VISIBLE
            } else {
                txtSave.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initUI has closed the screen for a missing url; nothing below may load it.
        if (isFinishing) return
        setTitle("")
        // The Custom Tab is used only when the package is installed and the intent did not ask for
        // the WebView; if the launch throws ActivityNotFoundException the page loads in the
        // WebView instead.
        if (ShareHelper.instance.isPackageInstalled(this, "com.android.chrome") && !openWithWebView()) {
            try {
                launchChrome()
            } catch (w: ActivityNotFoundException) {
                refresh()
            }
        } else {
            refresh()
        }
        // hint holds the no-network message, so tapping it retries the same load.
        hint.setOnClickListener {
            refresh()
        }

        txtSave.setOnClickListener {
            // An exact label match selects the withdraw-consent path; any other label starts the
            // personal-info download below.
            if (txtSave.text.toString() == "撤回") {
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setTitle("温馨提示")//标题
                alertDialog.setMessage("撤回同意协议将自动退出" + getString(R.string.app_name) + ",是否执行撤回操作?")//内容
                alertDialog.setPositiveButton("确认"
                ) { dialog, which ->
                    PrefsStore.putString("Privacy", "")
                    // The stored "Privacy" value is emptied first, then ActivityStack is asked to
                    // finish all activities.
                    ActivityStack.finishAll()
                }//确定按钮
                alertDialog.setNegativeButton("取消"
                ) { dialog, which ->

                }//取消按钮
                alertDialog.create()//配置弹出框
                alertDialog.show()//弹出对话框
            } else {
                // The server's reply supplies the file URL, and the download is enqueued inside
                // map; the dialog only says where the file goes, while errors are just logged.
                disposables.add(
                    httpHelper.getPersonalInfoUrl()
                        .map(ResponseBodyExtractor())
                        .map {
                            val request: DownloadManager.Request
                            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager//获取下载的服务
                            request = DownloadManager.Request(Uri.parse(it.url))
                            // With Wi-Fi only and roaming barred, the request waits in
                            // DownloadManager until those conditions hold, and the file is written
                            // under the public Pictures directory with a fixed name.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)//设置只允许用WiFi下载
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)//设置下载的时候在通知栏显示进度
                            request.setTitle("下载")//设置下载标题
                            request.setDescription("个人信息正在下载")
                            //设置漫游时不可下载
                            request.setAllowedOverRoaming(false)
                            //指定下载后再本地的存储目录
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                                "个人信息.xls")
                            downloadManager.enqueue(request)
                            // Yields Unit so that the subscriber gets a value and shows the
                            // confirmation dialog.
                            Unit
                        }
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .subscribe({
                            TwoButtonAlertDialog.Builder(this)
                                .title("个人信息")
                                .message("信息清单已放入手机内部存储的Pictures目录下")
                                .ok("确认"
                                ) { }.build().show()
                        }, {
                            LogHelper.instance.logAndroid(it.message.toString())
                        }))
            }
        }
    }

    /**
     * Builds the tab with slide animations, the page title and a toolbar colour taken from
     * resources.
     */
    private fun launchChrome() {

        val builder = CustomTabsIntent.Builder()

        builder.setStartAnimations(this,
            R.anim.slide_right_in,
            R.anim.slide_left_out
        )
                .setExitAnimations(this,
                    R.anim.slide_left_in,
                    R.anim.slide_right_out
                )

        val tabsBuilder = builder.setShowTitle(true)
            .setToolbarColor(resources.getColor(R.color.colorPrimaryDark))
            .build()

        val intent = tabsBuilder.intent

        // Pinning the package on the CustomTabsIntent's own intent makes launchUrl open the tab in
        // that browser and not in whatever default is chosen.
        intent.setPackage("com.android.chrome")
        tabsBuilder.launchUrl(this, Uri.parse(url))
        // The screen closes right after the launch, so going back from the tab does not return to
        // an empty WebView.
        finish()

    }

    override fun onBackPressed() {
        // Steps back through WebView history before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Set in initUI; the !! uses in refresh depend on initUI having finished with a non-blank
     * value.
     */
    private var url: String? = ""

    /**
     * Same history-first rule as back, then falls through to onBackPressed.
     */
    protected override fun home() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            onBackPressed()
        }
    }

    /**
     * Installs the clients and download listener each time a page is loaded through here, then
     * applies settings before loadUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebPage(urlTemp: String) {
        webView.setWebChromeClient(webChromeClient)
        webView.setWebViewClient(webViewClient())
        // Downloads are not handled in-app; the file URL is handed to whichever activity takes
        // ACTION_VIEW.
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
        })
        webView.visibility = View.VISIBLE

        webView.settings.apply {
            javaScriptEnabled = !urlTemp.startsWith("file://") //可用JS
            domStorageEnabled = true  //支持DomStorage
            useWideViewPort = true //可以调整视口
            loadWithOverviewMode = true   //适应图片尺寸
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            databaseEnabled = true
            setAppCacheEnabled(true) //允许应用缓存
            allowFileAccess = false // WebView不可访问文件系统
            allowFileAccessFromFileURLs = false // WebView阻止文件系统数据访问
            allowUniversalAccessFromFileURLs = false // WebView阻止跨源访问
        }

        // Runs after the settings above, so a subclass override can change them before the page
        // loads.
        configureWebView()

        Log.i("123",urlTemp)

        webView.loadUrl(urlTemp)
    }

    /**
     * Empty hook for subclasses.
     */
    protected open fun configureWebView() {

    }


    /**
     * Also used to build the client of popup windows in onCreateWindow, so an override affects
     * both.
     */
    protected open fun webViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)

                // Pages without a title report their URL as the title, so the app name is shown
                // then, and also for URLs containing the fixed substring.
                if (webView?.title != url && url != null && !url.contains("aliyuncs")) {
                    setTitle(webView?.title)
                } else {
                    setTitle(getString(R.string.app_name))
                }

                // Set again after each finished page; an image hit shows the save dialog and
                // consumes the long press, any other hit returns false so normal handling goes on.
                webView?.setOnLongClickListener { view ->
                    val webView = view as WebView
                    val result = webView.hitTestResult
                    if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        val imageUrl = result.extra

                        if (imageUrl != null) {
                            showImageDialog(imageUrl)
                        }
                        return@setOnLongClickListener true
                    }

                    false
                }

            }

            /**
             * The default WebResourceRequest overload calls this one, so the super call below ends
             * up here for ordinary links.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogHelper.instance.logAndroid(url)
                // tel: links go to dial; every other URL is loaded into the same view with
                // JavaScript switched by scheme, and true stops WebView's own load so only one
                // happens.
                if (url.startsWith("tel:")) {
                    dial(url)
                    return true
                } else {
                    view.settings.javaScriptEnabled = !url.startsWith("file://") //可用JS
                    LogHelper.instance.logAndroid(url)
                    view.loadUrl(url)
                    return true
                }
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, webResourceRequest: WebResourceRequest?): Boolean {

                LogHelper.instance.logDebug("AAAAA" + webResourceRequest?.url.toString())

                // URLs containing the fixed substring open in a new instance of this activity with
                // OPEN_WITH_WEB_VIEW set, which keeps them out of the Custom Tab, and true leaves
                // the current page in place.
                if (webResourceRequest?.url.toString().contains("aliyuncs")) {
                    startActivity(
                        Intent(this@WebInfoActivity,
                            WebInfoActivity::class.java)
                            .putExtra("url", webResourceRequest?.url.toString())
                            .putExtra("OPEN_WITH_WEB_VIEW", true)
                    )

                    LogHelper.instance.logDebug("AAAAAcccc" + webResourceRequest?.url.toString())
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest)
                }

            }
        }
    }

    private fun saveImage(imageUrl: String) {
        // STORAGE_WRITE_REQUEST matches the savePhotoPermission branch of hasDenidePermission. The
        // last callback sends the user to system settings.
        permissionHelper.requestPermission(RequestCodes.STORAGE_WRITE_REQUEST,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                // Runs only on grant; the second callback is empty, so a plain denial does
                // nothing.
                ImageUtils.instance.createCacheDir()
                // The download runs inside fromCallable on the schedulers set by ErrorHandler's
                // transformer; success is reported on completion and any failure shows a toast and
                // is logged.
                disposables.add(Observable.fromCallable {
                    saveImageFile(imageUrl)
                }.compose(ErrorHandler.getSchedulerTransformer())
                    .subscribe ({
                    }, { err ->
                        ToastUtils.instance.showLong("图片保存失败")
                        LogHelper.instance.logError(err)
                    }, {
                        ToastUtils.instance.showLong("自动保存成功")
                    }))
            },
            { },
            {
                toSystemSettings()
            }, getString(R.string.permission_save_photo))
    }

    private fun saveImageFile(url: String) {

        // The name is the current millisecond count, e.g. 123456 gives "123456.jpg".
        val date = System.currentTimeMillis()
        val fileName = "$date.jpg"

        val file = File(AppConfig.instance.privateDir, fileName)

        ImageLoadRequest.downloadTo(url, file.absolutePath)
        // The media scan follows the download so the new file can be picked up by other apps.
        ImageUtils.instance.scanMediaFile(file, context2)
    }

    private val webChromeClient = object : WebChromeClient() {
        // Each progress report restarts the animation from the bar's present value.
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            setProgressAnimation(newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)

            // Reads the title from the view, not from the title parameter.
            setTitle(view.title)
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {

            // The child gets its client from the same factory; passing it through the
            // WebViewTransport message lets WebView load the new window's content into it.
            val childView = WebView(this@WebInfoActivity)
            childView.setWebViewClient(webViewClient())
            view.addView(childView)

            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = childView
            resultMsg.sendToTarget()

            // The child is added only while the message is sent and then removed, so it is never
            // left in the layout.
            view.removeView(childView)

            // True tells WebView that a window was supplied.
            return true
        }

        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {

            // From API 23 a read permission is needed first: READ_MEDIA_IMAGES on API 33 and
            // later, READ_EXTERNAL_STORAGE below.
            if (Build.VERSION.SDK_INT >= 23) {
                //Android 6.0动态权限获取
                val permission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
                if (hasPermission(permission)) {
                    // Answers any older callback with null so the page is not left waiting for it.
                    if (mUploadMessage != null) {
                        mUploadMessage!!.onReceiveValue(null)
                        mUploadMessage = null
                    }

                    mUploadMessage = filePathCallback

                    val intent = fileChooserParams.createIntent()
                    try {
                        startActivityForResult(intent, FILECHOOSER_RESULTCODE)
                    } catch (e: ActivityNotFoundException) {
                        // With no chooser activity the callback is dropped and false tells WebView
                        // it will not be called.
                        mUploadMessage = null
                        ToastUtils.instance.showShort("Cannot open file chooser")
                        return false
                    }
                } else {
                    // STORAGE_READ_REQUEST selects the storagePermission flag in hasDenidePermission.
                    if (hasDenidePermission(permission, RequestCodes.STORAGE_READ_REQUEST)) {
                        // Without permission false is returned at once, so the user has to trigger
                        // the file input again after granting; the settings dialog is shown only
                        // when hasDenidePermission reports a lasting denial.
                        showToSettingDialog("需要使用读SD卡权限用来制作证件照")
                    } else {
                        startActivity(Intent(this@WebInfoActivity,
                            PermissionGrantActivity::class.java).putExtra("intentPermissionCode",
                            RequestCodes.STORAGE_READ_REQUEST).putExtra("intentPermission", permission)
                            .putExtra("intentnName",
                                getString(R.string.app_name) + "」" + getString(R.string.permission_desc))
                            .putExtra("intentnDesc", "需要使用读SD卡权限用来制作证件照"))
                    }
                    return false
                }
            } else {
                // Below API 23 no runtime check applies, so the chooser opens straight away.
                if (mUploadMessage != null) {
                    mUploadMessage!!.onReceiveValue(null)
                    mUploadMessage = null
                }

                mUploadMessage = filePathCallback

                val intent = fileChooserParams.createIntent()
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE)
                } catch (e: ActivityNotFoundException) {
                    mUploadMessage = null
                    ToastUtils.instance.showShort("Cannot open file chooser")
                    return false
                }
            }
            return true
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to LoginHelper first, whatever its request code.
        LoginHelper.instance.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A result with no stored callback is ignored.
            if (null == this.mUploadMessage) {
                return
            }

            // Cancelling or returning no data answers null, which lets the page open the chooser
            // again.
            if (resultCode != Activity.RESULT_OK || data == null) {
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
                return
            }

            val clipData = data.clipData
            // Multiple picks arrive in clipData, e.g. three items give a three-element array;
            // otherwise data.data is used as the single pick.
            if (clipData != null) {
                val result = ArrayList<Uri>()
                for (i in 0 until clipData.itemCount) {
                    result.add(clipData.getItemAt(i).uri)
                }

                mUploadMessage?.onReceiveValue(result.toTypedArray())
                mUploadMessage = null
            } else {
                val uri = data.data
                mUploadMessage?.onReceiveValue(arrayOf(uri!!))
                mUploadMessage = null
            }
        }
    }

    private fun setProgressAnimation(newProgress: Int) {
        progressBar.visibility = View.VISIBLE
        // Duration is (new - start) * ((100 - new) / 20 + 2) * 3 ms with integer division: 20 to
        // 60 gives 40 * 4 * 3 = 480 ms, while 60 to 100 gives 40 * 2 * 3 = 240 ms, so late
        // progress animates faster.
        val startProgress = progressBar.progress
        val duration = (newProgress - startProgress) * ((100 - newProgress) / 20 + 2) * 3
        // A falling value, e.g. 100 to 10 when a new page starts, gives a negative duration, and
        // that is clamped to 0 so the bar jumps.
        val safeDuration = if (duration < 0) 0 else duration
        progressAnimator = ObjectAnimator.ofInt(progressBar,
            "progress",
            startProgress,
            newProgress).setDuration(safeDuration.toLong())

        setProgressCompleteListener()

        progressAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        progressAnimator.start()
    }

    private fun setProgressCompleteListener() {
        // Hides the bar once an animation ends with the bar at 100; the next progress report makes
        // it visible again.
        progressAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (progressBar.progress == 100) {
                    progressBar.visibility = View.GONE
                    progressAnimator.removeAllListeners()
                }
            }
        })
    }

    /**
     * Save runs saveImage, while Cancel has no listener and only closes the dialog.
     */
    private fun showImageDialog(imageUrl: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("图片选项")
        builder.setPositiveButton("保存"
        ) { dialog, which ->
            saveImage(imageUrl)
        }
        builder.setNegativeButton("取消"
            , null)
        val alertDialog = builder.show()
        // The buttons are looked up after show because AlertDialog builds them only when it is
        // shown.
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        positiveButton.setTextColor(Color.parseColor("#000000"))
        negativeButton.setTextColor(Color.parseColor("#000000"))
    }

    protected override fun onDestroy() {
        super.onDestroy()

        // The WebView is paused and then destroyed when the activity ends, so it stops its work
        // and frees its resources.
        webView.onPause()
        webView.destroy()
    }

    override fun getViewId() = R.layout.activity_web_info

    /**
     * Called from initUI and from refresh before a page loads.
     */
    private fun hideHint() {
        if (hint != null) {
            hint.visibility = View.GONE
        }
    }

    private fun refresh() {
        LogHelper.instance.logAndroid(url)
        LogHelper.instance.logAndroid(ErrorHandler.isNetworkUnavailable().toString())

        // Offline, a fixed list of known URLs is mapped in order to bundled asset pages, the first
        // match winning; each check needs the whole listed string, query included, inside url.
        if (ErrorHandler.isNetworkUnavailable()) {
            if (url!!.contains("http://www.sample-site.example/uniPrivacy/privacy.html?product_name=" + URLEncoder.encode("二寸证件照制作"))) {
                hideHint()
                // The product name is URL-encoded into the asset's query string, while the other
                // assets get the app name as it is.
                loadWebPage("file:///android_asset/privacy-ercunzhizuo.html?product_name=" + URLEncoder.encode("二寸证件照制作"))
            } else if (url!!.contains("https://sample-site.example/treaty/agree.html")) {
                hideHint()
                loadWebPage("file:///android_asset/agree.html?name=" + getString(R.string.app_name))
            } else if (url!!.contains("https://www.sample-site.example/uniPrivacy/privacyZhaojian.html?product_name=")) {
                hideHint()
                loadWebPage("file:///android_asset/vivoprivacy.html?name=" + getString(R.string.app_name))
            } else if (url!!.contains("https://www.sample-site.example/treaty/agree_zhaojian.html?name")) {
                hideHint()
                loadWebPage("file:///android_asset/vivoagree.html?name=" + getString(R.string.app_name))
            } else if (url!!.contains("https://sample-site.example/company")) {
                hideHint()
                loadWebPage("file:///android_asset/leqi.html")
            } else if (url!!.contains("http://sample-site.example/delivery_instructions")) {
                hideHint()
                loadWebPage("file:///android_asset/delivery_instructions.html")
            } else if (url!!.contains("https://sample-site.example/privacy-zjzapp")) {
                hideHint()
                loadWebPage("file:///android_asset/privacy-zjzapp.html")
            } else if (url!!.contains("https://sample-site.example/privacy-zjzzz/")) {
                hideHint()
                loadWebPage("file:///android_asset/privacy-zjzzz.html")
            } else {
                // No bundled copy exists, so a toast and the hint appear, and tapping the hint
                // calls refresh again.
                ToastUtils.instance.showShort(getApplicationContext().getString(R.string.no_internet))
                hintNoInternet()
            }
        } else {
            hideHint()
            // Online, the stored url is loaded as it is.
            loadWebPage(url!!)
        }
    }

    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True only when the permission is not granted, no rationale is due and the AppConfig flag for
     * the request code is non-zero.
     */
    fun hasDenidePermission(permission: String, requestCode: Int): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            permission
        )
        // shouldShowRequestPermissionRationale is false both before a first request and after a
        // permanent denial, so the result here rests on the flag chosen by request code.
        if (hasPermission != PackageManager.PERMISSION_GRANTED
            && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission)
        ) {

            if (requestCode == RequestCodes.STORAGE_READ_REQUEST) {
                return AppConfig.instance.storagePermission != 0
            } else if (requestCode == RequestCodes.CAMERA_REQUEST) {
                return AppConfig.instance.cameraPermission != 0
            } else if (requestCode == RequestCodes.STORAGE_WRITE_REQUEST) {
                return AppConfig.instance.savePhotoPermission != 0
            } else if (requestCode == RequestCodes.AUDIO_REQUEST) {
                return AppConfig.instance.advancedMattingPermission != 0
            }
        }
            // Reached when the permission is granted, a rationale is due, or the request code is
            // not one of the four handled above.
            return false
    }

    /**
     * The extra is set when a fixed-substring link reopens this screen; subclasses can override to
     * always use the WebView.
     */
    open fun openWithWebView(): Boolean {
        return intent.getBooleanExtra("OPEN_WITH_WEB_VIEW", false)
    }

    private fun hintNoInternet() {
        // Shown by refresh when offline with no bundled copy; tapping it retries.
        hint.text = getString(R.string.web_info_no_internet)
        hint.visibility = View.VISIBLE
    }
}
