/*
 * A base LinearLayout for service and settings panels that share one host activity. set stores
 * that activity, and the protected actions use it to open the service web page or to check for
 * updates. checkUpdate asks the server for its version through the activity's HTTP helper. It then
 * either shows a confirm dialog whose OK button opens the market page, or shows a toast saying the
 * app is already current.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Version
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

abstract class ServicesAndSettings(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
: LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Because this is lateinit, set must run before openWechat or checkUpdate is called, otherwise
     * reading it throws UninitializedPropertyAccessException.
     */
    protected lateinit var activity: BaseActivity


    private fun onCanUpdate() {
        activity.let {
            TwoButtonAlertDialog.Builder(it)
                    .title("版本更新")
                    .message("确定要更新吗~~")
                    .ok(null) { ShareHelper.instance.openMarketPage(activity) }
                    .build()
        }.show()
    }

    private fun onNoUpdate() {
        ToastUtils.instance.showShort("当前是最新版本了~~")
    }

    open fun set(baseActivity: BaseActivity) {
        this.activity = baseActivity
    }

    // Opens the configured page in the in-app web view.
    protected fun openWechat() {
        activity.startActivity(
                Intent(activity, WebInfoActivity::class.java)
                        .putExtra("url", AppConfig.getConfig().getServiceUrl())
                        .putExtra("OPEN_WITH_WEB_VIEW", true))
    }

    protected fun checkUpdate() {
        // The subscription is stored in the activity's disposables, and any error in the stream is
        // passed to activity.handleError.
        activity.let { activity ->
            activity.disposables.add(activity.httpHelper.getVersion()
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .subscribe({ version: Version ->
                        val androidVersion: Int = version.androidVersion
                                ?: return@subscribe onNoUpdate()
                        // A missing androidVersion already counts as no update. Only a strictly
                        // newer server code prompts: with a local code of 12, a server code of 13
                        // shows the dialog, while 12 or 11 shows the toast.
                        if (AppConfig.getConfig().getVersionCode() < androidVersion) {
                            onCanUpdate()
                        } else {
                            onNoUpdate()
                        }
                    }, activity::handleError))
        }
    }

}
