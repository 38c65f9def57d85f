/*
 * Settings panel view that inflates its layout on construction, then in set() registers itself
 * with the activity's account manager, requests account info and wires the buttons of whichever of
 * two layout groups AppConfig's viewType selects. Login runs from LoginDialog through loginWechat
 * or loginQQ, which register this view with LoginHelper; LoginHelper's callbacks pass credentials
 * to the account manager, and its onInfoLoaded callback restyles the login and logout buttons by
 * info.result.whether_bind_account. set() must run before any click, since every handler uses the
 * activity it supplies, and onDetachedFromWindow removes the listener set() added. Account
 * cancellation runs as an RxJava chain, and cache clearing deletes files directly.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackNewActivity
import com.cymezo.idPhotoVerify.ui.service.ServicesAndSettings
import com.cymezo.idPhotoVerify.util.AccountPresenter
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.util.PrefsStore
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.ToastView
import com.cymezo.idPhotoVerify.view.dialog.InputNewDialog
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.ShareWXDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import java.io.File
import java.io.IOException

class SettingsView constructor(context: Context,
                               attrs: AttributeSet? = null,
                               defStyleAttr: Int = 0) : ServicesAndSettings(context, attrs, defStyleAttr), LoginHelper.LoginCallback, AccountPresenter.AccountListener {
    /**
     * Folder names under the app's filesDir; removeCacheFolder and removeOkHttpCache pass them to
     * removeFolderInFile, e.g. CACHE resolves to filesDir/CACHE.
     */
    var OK_HTTP = "OK_HTTP"
    var CACHE = "CACHE"

    init {
        // Runs at construction, so the findViewById lookups in set() and the callbacks can find
        // the layout's children.
        View.inflate(context, R.layout.activity_settings, this)
    }

    /**
     * Kept so showInputDialog reuses one dialog instance across calls instead of building a new
     * one each time.
     */
    private var inputDialog: InputNewDialog? = null//用于输入用户名
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the setListener call in set(), so the account manager stops calling back into a
        // view that has left the window.
        activity.accountManager.get().clearListener(this, activity)
    }

    override fun set(baseActivity: BaseActivity) {
        super.set(baseActivity)
        activity.accountManager.get().setListener(this, activity)
        // onInfoLoaded treats type 1 as the silent case, which updates the buttons without a
        // toast, if this value is what reaches it.
        activity.accountManager.get().fetchInfo(1)
        // A viewType other than 0 or 1 makes neither group visible and leaves both groups' buttons
        // unwired.
        when (AppConfig.getConfig().viewType) {
            0 -> {
                showGroup1(baseActivity)
            }
            1 -> {
                showGroup2(baseActivity)
            }
        }
        // An empty agreementUrl hides the privacy entry; otherwise each click picks an agreement
        // address by productType and the lower-cased channel, so a channel of "CamCap" still
        // matches "camcap".
        if (AppConfig.getConfig().agreementUrl.isEmpty()) {
            findViewById<TextView>(R.id.privacy).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.privacy).setOnClickListener {
                // For ERCUN_ID_PHOTO: channel "camcap" opens agreementUrl, one other fixed channel
                // opens huaweiAgreementUrl, and every remaining channel opens defaultAgreementUrl.
                if (AppConfig.getConfig().productType == "ERCUN_ID_PHOTO") {
                    if (ImageUtils.instance.getChannel(activity).toLowerCase() != "camcap") {
                        if (ImageUtils.instance.getChannel(activity).toLowerCase() == "huawei") {
                            activity.showUrlWithWebView(AppConfig.getConfig().huaweiAgreementUrl, true, "撤回")
                        } else {
                            activity.showUrlWithWebView(AppConfig.getConfig().defaultAgreementUrl, true, "撤回")
                        }
                    } else {
                        activity.showUrlWithWebView(AppConfig.getConfig().agreementUrl, true, "撤回")
                    }
                } else if (AppConfig.getConfig().productType == "PRODUCTION_DOCUMENT") {
                    if (ImageUtils.instance.getChannel(activity).toLowerCase() == "camcap") {
                        activity.showUrlWithWebView(AppConfig.getConfig().agreementUrl, true, "撤回")
                    } else if (ImageUtils.instance.getChannel(activity).toLowerCase() != "huawei") {
                        if (ImageUtils.instance.getChannel(activity).toLowerCase() == "vivo") {
                            activity.showUrlWithWebView("https://operating.example/agreement.html?mark=YOUR_MARK&key=YOUR_KEY", true, "撤回")
                        } else {
                            activity.showUrlWithWebView(AppConfig.getConfig().defaultAgreementUrl, true, "撤回")
                        }
                    } else {
                        activity.showUrlWithWebView("https://operating.example/agreement.html?mark=YOUR_MARK&key=YOUR_KEY", true, "撤回")
                    }
                } else {
                    // For any other productType: "camcap" opens huaweiAgreementUrl, one fixed
                    // channel opens defaultAgreementUrl, and the rest open agreementUrl.
                    if (ImageUtils.instance.getChannel(activity).toLowerCase() == "camcap") {
                        activity.showUrlWithWebView(AppConfig.getConfig().huaweiAgreementUrl, true, "撤回")
                    } else if (ImageUtils.instance.getChannel(activity).toLowerCase() == "vivo") {
                        activity.showUrlWithWebView(AppConfig.getConfig().defaultAgreementUrl, true, "撤回")
                    } else {
                        activity.showUrlWithWebView(AppConfig.getConfig().agreementUrl, true, "撤回")
                    }
                }

            }
        }

        findViewById<TextView>(R.id.photos).setOnClickListener {
            activity.showUrlWithWebView(AppConfig.getConfig().photosUrl)
        }
        findViewById<TextView>(R.id.clear).setOnClickListener {
            // Clears the CACHE folder, then the OkHttp cache and OK_HTTP folder, then Fresco's
            // caches; the toast appears either way, because each removal swallows its own
            // failures.
            removeCacheFolder(activity)
            removeOkHttpCache(activity)
            removeFrescoCache()
            ToastUtils.instance.showShort("已清空缓存")

        }

        // Reflects only the info already held when set() runs; onInfoLoaded and userCancellation
        // change this visibility later.
        if (activity.accountManager.get().info != null && activity.accountManager.get().info!!.result.whether_bind_account) {
            findViewById<TextView>(R.id.logout).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(R.id.logout).visibility = View.GONE
        }
        findViewById<TextView>(R.id.logout).setOnClickListener {
            TwoButtonAlertDialog.Builder(activity)
                    .title("是否确认注销账号")
                    .message(context.getString(R.string.logouthint))
                    .ok("确认") { userCancellation(context as BaseActivity) }
                    .cancel("取消") {
                        activity.hideProgress()
                    }
                    .build().show()
        }

        findViewById<TextView>(R.id.tvOther).setOnClickListener {
            LogHelper.instance.logAndroid(AppConfig.getConfig().otherUrl)
            activity.showUrlWithWebView(AppConfig.getConfig().otherUrl.toString())
        }
        findViewById<TextView>(R.id.tvPerson).setOnClickListener {
            LogHelper.instance.logAndroid(AppConfig.getConfig().personUrl + AppConfig.getConfig().personSuffix)
            // The address is plain concatenation, e.g. personUrl "p", personSuffix "?a=1" and
            // productType "T" give "p?a=1&App-Key=T".
            activity.showUrlWithWebView(AppConfig.getConfig().personUrl + AppConfig.getConfig().personSuffix + "&App-Key=" + AppConfig.getConfig().productType, true)
        }
    }

    private fun showLoading() {
        // Registers this view as LoginHelper's callback, so the login result reaches the overrides
        // below; both login paths call this just before starting the request.
        activity.showLoadingDialog("加载中，马上好", true)
        LoginHelper.instance.setListener(this)
    }

    private fun showGroup2(activity: BaseActivity) {
        findViewById<LinearLayout>(R.id.group2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.versionText)
                .text = activity.getString(R.string.version_text, AppConfig.getConfig().versionName)
        LogHelper.instance.logAndroid("Tree.config.shareUrl " + AppConfig.getConfig().shareUrl)
        // A substring match, so any productType containing PRODUCTION_DOCUMENT hides feedback2,
        // unlike the exact comparisons in the privacy handler.
        if (AppConfig.getConfig().productType.contains("PRODUCTION_DOCUMENT")) {
            findViewById<TextView>(R.id.feedback2).visibility = View.GONE
        }
        findViewById<TextView>(R.id.recommend).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.wechat).setOnClickListener { openWechat() }
        findViewById<TextView>(R.id.feedback2).setOnClickListener { feedback() }
        findViewById<ConstraintLayout>(R.id.upgrade).setOnClickListener { checkUpdate() }
        findViewById<TextView>(R.id.login).setOnClickListener {
            // A bound account makes the button unbind; no info or an unbound account opens the
            // login choices. showGroup1 applies the same rule.
            if (activity.accountManager.get().info != null && activity.accountManager.get().info!!.result.whether_bind_account) {
                activity.accountManager.get().unbindAccount()
            } else {
                showLogin()
            }
        }
    }

    /**
     * 显示登录combo
     */
    fun showLogin() {
        val loginDialog = LoginDialog(activity)
        // Each choice's handler is set before createDialog and show, so a tap on either option
        // routes to loginWechat or loginQQ.
        loginDialog.setOnWechat { loginWechat() }
        loginDialog.setOnQq { loginQQ() }
        loginDialog.createDialog()
        loginDialog.show()
    }

    private fun showGroup1(activity: BaseActivity) {
        findViewById<LinearLayout>(R.id.group1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.version)
                .text = activity.getString(R.string.version_text, AppConfig.getConfig().versionName)
        findViewById<TextView>(R.id.faq).setOnClickListener(FaqClickListener(activity))
        findViewById<TextView>(R.id.shipping).setOnClickListener(ShippingClickListener(activity))
        findViewById<TextView>(R.id.version).setOnLongClickListener {
            val info = "${AppConfig.getConfig().version}--${AppConfig.getConfig().buildNumber}"
            findViewById<TextView>(R.id.version).text = info
            // Returning true consumes the long press, so the click listener's checkUpdate does not
            // also fire.
            true
        }
        findViewById<TextView>(R.id.feedback1).setOnClickListener { feedback() }
        findViewById<TextView>(R.id.share).setOnClickListener {
            ShareWXDialog(context).createDialog().show()
        }
        findViewById<TextView>(R.id.version).setOnClickListener {
            checkUpdate()
        }
        // Made visible here explicitly, while showGroup2 leaves the login button's visibility as
        // inflated.
        findViewById<TextView>(R.id.login).visibility = View.VISIBLE
        findViewById<TextView>(R.id.login).setOnClickListener {
            if (activity.accountManager.get().info != null && activity.accountManager.get().info!!.result.whether_bind_account) {
                activity.accountManager.get().unbindAccount()
            } else {
                showLogin()
            }
        }
    }

    // 注销账号：清空本地用户标识并重新获取游客 userKey
    fun userCancellation(activity: BaseActivity) {

        // Cancels the account, then UserKeyMapper wipes the stored key and fetches a new one. The
        // disposable is tied to the activity. Errors only produce a toast.
        activity.disposables.add(App.instance.component
                .httpService()
                .cancleAccount()
                .map(ResponseBodyExtractor())
                .concatMap(UserKeyMapper)
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe(
                        { result ->
                            val userKey = result.userKey
                            // UserKeyMapper has already blanked both stores, so with a null
                            // userKey they stay cleared until some later fetch.
                            if (userKey != null) {
                                PrefsStore.instance.userId = userKey
                                AppConfig.getConfig().setUserKey(userKey)
                            }
                            // Dropping info makes later login clicks open the login choices, since
                            // both groups test info != null first.
                            activity.accountManager.get().info = null
                            // Restores the logged-out button style, the same one onInfoLoaded
                            // applies to an unbound account.
                            findViewById<TextView>(R.id.login).text = "立即登录"
                            findViewById<TextView>(R.id.login).setBackgroundResource(R.drawable.bg_gradient_ffc500_25)
                            findViewById<TextView>(R.id.login).setTextColor(Color.parseColor("#FFffff"))
                            findViewById<TextView>(R.id.logout).visibility = View.GONE

                        },
                        ErrorToastConsumer
                ))
    }

    //删除Fresco缓存相关数据
    fun removeFrescoCache() {//删除图片工具类缓存
        // Clears both the in-memory and the disk caches of Fresco's image pipeline.
        ImagePipelineFactory.getInstance().imagePipeline.clearCaches()
    }

    //删除文件夹
    private fun removeFolderInFile(context: Context, cacheDir: String) {
        val fileName = File(context.filesDir, cacheDir).absolutePath
        deleteDirectory(fileName)
    }

    //删除文件夹OKHttp缓存文件
    fun removeOkHttpCache(context: Context) {
        try {
            // The cache may be null, and delete() may throw IOException; the exception is only
            // printed so the OK_HTTP folder is still removed below.
            val cache = App.instance.component.ossClient().cache()
            cache?.delete()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        removeFolderInFile(context, OK_HTTP)
    }

    //删除文件夹缓存数据
    fun removeCacheFolder(context: Context) {
        removeFolderInFile(context, CACHE)
    }

    private fun deleteDirectory(path: String) {
        // Recursive delete: a missing path or a plain file returns silently; otherwise files are
        // deleted, subfolders are handled by recursion, and the folder itself is deleted last,
        // because File.delete() fails on a non-empty directory.
        var path = path

        if (!path.endsWith(File.separator))
            // Adds a trailing separator, e.g. ".../files/CACHE" becomes ".../files/CACHE/".
            path += File.separator
        val dirFile = File(path)
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return
        }
        val files = dirFile.listFiles()
        for (i in files.indices) {
            // Delete results are ignored, so an entry that cannot be removed stays and the final
            // delete of its parent then quietly fails.
            if (files[i].isFile) {
                deleteFile(files[i].absolutePath)
            } else {
                deleteDirectory(files[i].absolutePath)
            }
        }
        dirFile.delete()

    }

    //删除单个文件
    private fun deleteFile(filePath: String) {
        var file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    private fun recommend() {
        ShareHelper.instance.share(context, 0)
    }

    /**
     * Per its comment, type 0 is an interactive login and shows a toast, while type 1 only
     * restyles; a bound account gets the grey "退出" button and a visible logout entry, anything
     * else the logged-out style.
     */
    override fun onInfoLoaded(type: Int, info: Info?) { // 1 静默登录 0 交互登录
        activity.hideProgress()
        if (activity.accountManager.get().info != null && activity.accountManager.get().info!!.result.whether_bind_account) { //已登录
            if (type == 0) {
                ToastUtils.showCustomView("登录成功", ToastView(activity))
            }
            findViewById<TextView>(R.id.login).text = "退出"
            findViewById<TextView>(R.id.login).setBackgroundResource(R.drawable.corner_999999_25)
            findViewById<TextView>(R.id.login).setTextColor(Color.parseColor("#FF999999"))
            findViewById<TextView>(R.id.logout).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.logout).visibility = View.GONE
            if (type == 0) {
                ToastUtils.showCustomView("已退出", ToastView(activity))
            }
            findViewById<TextView>(R.id.login).text = "立即登录"
            findViewById<TextView>(R.id.login).setBackgroundResource(R.drawable.bg_gradient_ffc500_25)
            findViewById<TextView>(R.id.login).setTextColor(Color.parseColor("#FFffff"))
        }
    }

    override fun onLogoutSuccess() {
        activity.hideProgress()
    }

    override fun onUnbound() {
        findViewById<TextView>(R.id.login).text = "退出"
        findViewById<TextView>(R.id.login).setBackgroundResource(R.drawable.corner_999999_25)
        findViewById<TextView>(R.id.login).setTextColor(Color.parseColor("#FF999999"))
    }

    override fun onUnbindError() { // 退出登录
        findViewById<TextView>(R.id.login).text = "立即登录"
        findViewById<TextView>(R.id.login).setBackgroundResource(R.drawable.bg_gradient_ffc500_25)
        findViewById<TextView>(R.id.login).setTextColor(Color.parseColor("#FFffff"))
    }

    override fun onRequestStarted() {
        activity.hideProgress()
    }

    override fun onLoginFailed(msg: String) {
        activity.hideProgress()
    }

    private fun loginWechat() {
        // Without the WeChat app installed, only a toast appears and no loading dialog or
        // LoginHelper callback is set up.
        if (App.instance.wxApi.isWXAppInstalled) {
            showLoading()
            LoginHelper.instance.requestIdPhotoLogin(App.instance.wxApi)
        } else {
            ToastUtils.instance.showShort("未安装微信或者当前版本过低")
        }
    }

    private fun loginQQ() {
        val tencent = App.instance.component.tencent()
        // With a valid QQ session nothing happens at all: no loading dialog and no message.
        if (!tencent.isSessionValid) {
            showLoading()
            LoginHelper.instance.loginWithQQ(activity, tencent)
        }
    }

    override fun onLoginSuccess(result: LoginResult) {
        // Continuing passes the result to the account manager's onLoginSucceeded; giving up only
        // hides progress, so the result is dropped.
        TwoButtonAlertDialog.Builder(activity).title("提示").message("当前游客账户已有订单，QQ/微信登录后当前当前账户订单会丢失").ok("继续操作") {
            activity.accountManager.get().onLoginSucceeded(result)
        }.cancel("确认放弃") {
            activity.hideProgress()
        }.build().show()
    }

    override fun onLoginSuccess(type: String, openId: String, accessToken: String) { //微信、QQ登录

        // The type argument is unused; openId and accessToken go straight to the account manager.
        activity.accountManager.get().loginWithOpenId(openId, accessToken)

    }

    override fun onLoginMessage(message: String) {//微信code信息
        // Per its comment the message is the WeChat code; progress is hidden as soon as the
        // exchange is handed off, not when it finishes.
        activity.accountManager.get().loginWithWechatCode(message)
        activity.hideProgress()
    }

    override fun onError(throwable: Throwable) {
        activity.hideProgress()
        ToastUtils.instance.showError(throwable)
    }

    private fun showInputDialog() {
        val dialog = inputDialog ?: InputNewDialog(context)
        // The listener is replaced on each call, so a reused dialog reports only to the latest
        // one.
        dialog.setListener(object : InputNewDialog.InputDialogListener {
            override fun onConfirmed(name: String?) {
                // Stores the name behind a two-character prefix that substring(2) strips again,
                // e.g. "abc" is stored as "登录abc" and shown as "退出账户(abc)"; a null name becomes
                // the text "null".
                PrefsStore.putString("Userid", "登录" + name)
                findViewById<TextView>(R.id.login).text = "退出账户(" + PrefsStore.getString("Userid")!!.substring(2) + ")"
                findViewById<TextView>(R.id.login).setTextColor(Color.parseColor("#FF999999"))
                findViewById<TextView>(R.id.login).setBackgroundResource(R.drawable.corner_999999_25)
            }
        })
        inputDialog = dialog
        dialog.show()
        dialog.setShowText("请输入你的用户名", dialog.context.getString(android.R.string.cancel), dialog.context.getString(android.R.string.ok))
        dialog.showTitle("用户登录")
    }

    private fun feedback() {
        activity.simpleStart(FeedbackNewActivity::class.java)
    }
}
