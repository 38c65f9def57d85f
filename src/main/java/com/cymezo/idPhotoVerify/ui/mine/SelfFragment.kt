/*
 * Shows the account page in a pager, rendered by a SelfView, and runs the WeChat and QQ login
 * flows. A login starts from the login dialog: startLogin makes this fragment the LoginHelper
 * listener and an account listener, and the LoginHelper callbacks pass the credentials to the
 * account manager. The account manager's callbacks hide progress and refresh the view. The
 * pageVisible field and the global AppConfig.loginShown flag decide when info is fetched and when
 * the login dialog is offered.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.os.Bundle
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment
import com.cymezo.idPhotoVerify.util.AccountPresenter
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.ToastView
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

class SelfFragment : BaseRelayoutFragment(), LoginHelper.LoginCallback, AccountPresenter.AccountListener {

    override fun getTitle(): String = getString(R.string.custom_service_center)

    private var loginToastPending: Boolean = false
    private var pageVisible: Boolean = false

    /**
     * Assigned in onActivityCreated, so any callback that reaches view.refresh() before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var view: SelfView

    /**
     * A QQ login starts only while the Tencent session is invalid; with a valid session this does
     * nothing and shows no loading dialog.
     */
    private fun loginQQ() {
        val tencent = App.component.tencent()
        if (!tencent.isSessionValid) {
            startLogin()
            LoginHelper.loginWithQQ(baseActivity, tencent)
        }
    }

    /**
     * Without WeChat installed, only a toast is shown and no listener is registered.
     */
    private fun loginWechat() {
        val wxApi = App.wxApi
        if (wxApi.isWXAppInstalled) {
            startLogin()
            LoginHelper.requestIdPhotoLogin(wxApi)
        } else {
            ToastUtils.showShort("未安装微信或者当前版本过低")
        }
    }

    /**
     * Must run before the LoginHelper call so the listeners are in place when its callbacks
     * arrive. The loading dialog shown here is closed by whichever callback ends the flow, such as
     * onLoginFailed, onRequestStarted, onLoginMessage, onInfoLoaded or onError.
     */
    private fun startLogin() {
        baseActivity.showLoadingDialog("加载中，马上好", true)
        LoginHelper.setListener(this)
        baseActivity.accountManager.get().registerListener(this, baseActivity)
    }

    fun showLogin() {
        val dialog = LoginDialog(baseActivity)
        dialog.onWechat = { loginWechat() }
        dialog.onQq = { loginQQ() }
        dialog.createDialog()
        dialog.show()
    }

    override fun onInfoLoaded(type: Int, info: Info?) {
        baseActivity.hideProgress()
        if (loginToastPending) {
            loginToastPending = false
            ToastUtils.showCustomView("登录成功", ToastView(baseActivity))
        }
        view.refresh()
        // offer the login dialog once while the account has no avatar or nickname
        if (baseActivity.accountManager.get().getInfo()
                ?.result?.head_url == null ||
            baseActivity.accountManager.get().getInfo()
                ?.result?.nick_id == null
        ) {
            if (AppConfig.instance.loginShown && pageVisible) {
                showLogin()
                AppConfig.instance.loginShown = false
            }
        }
    }

    /**
     * The view is always assigned, but it is added only when rootGroup is non-null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view = SelfView(baseActivity)
        view.set(baseActivity, this)

        val mRootGroup = rootGroup
        if (mRootGroup != null) {
            mRootGroup.addView(view, layoutParams)
        }
    }

    /**
     * Undoes the registrations made in startLogin, onResume and setUserVisibleHint.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        baseActivity.accountManager.get().unregisterListener(this, baseActivity)
    }

    /**
     * Unlike setUserVisibleHint, this refetches on every resume of a visible page, even when info
     * is already cached.
     */
    override fun onResume() {
        super.onResume()
        if (pageVisible) {
            baseActivity.accountManager.get().registerListener(this, baseActivity)
            baseActivity.accountManager.get().fetchInfo(1)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Stored before fetching so the callbacks and onResume know whether this page is visible;
        // info is fetched here only when none is cached yet. A page not yet added (the pager marks
        // it visible before adding it) fetches in onResume instead.
        this.pageVisible = isVisibleToUser
        if (isVisibleToUser && isAdded && baseActivity.accountManager.get().getInfo() == null) {
            baseActivity.accountManager.get().registerListener(this, baseActivity)
            baseActivity.accountManager.get().fetchInfo(1)
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Asks which account keeps its orders. Only the login-account choice passes loginResult to
     * onLoginSucceeded; the guest choice just hides progress.
     */
    override fun onLoginSuccess(loginResult: LoginResult) {
        val builder = TwoButtonAlertDialog.Builder(baseActivity)
            .title("请选择需要保留的订单号")
            .message("检测到你在游客状态及正在登录的账户下都存在订单，请选择需要保留订单的账户，未被选择的账户下的订单会被清除")
            .ok("登录账户") {
                baseActivity.accountManager.get().onLoginSucceeded(loginResult)
            }.cancel("游客账户") {
                baseActivity.hideProgress()
            }.build()
        builder.show()
    }

    /**
     * Both unbind outcomes show a long toast and redraw the view with whatever account state is
     * current.
     */
    override fun onUnbindError() {
        ToastUtils.showLong("退出成功，账户信息刷新失败")
        view.refresh()
    }

    override fun onUnbound() {
        ToastUtils.showLong("登录成功，账户信息刷新失败")
        view.refresh()
    }

    override fun onError(e: Throwable) {
        baseActivity.hideProgress()

        // Same one-time offer as in onInfoLoaded: shown only while this page is visible, and the
        // cleared flag keeps it from reappearing.
        if (AppConfig.instance.loginShown && pageVisible) {
            showLogin()
            AppConfig.instance.loginShown = false
        }
        view.refresh()
    }

    override fun onRequestStarted() {
        baseActivity.hideProgress()
    }

    /**
     * A failed login only closes the loading dialog; no message is shown here.
     */
    override fun onLoginFailed(msg: String) {
        baseActivity.hideProgress()
    }

    override fun onLoginSuccess(platform: String, openid: String, token: String) {
        // Set before the account login so the next onInfoLoaded shows the success toast; it is
        // cleared there so the toast appears once per login.
        loginToastPending = true
        baseActivity.accountManager.get().loginWithOpenId(openid, token)
    }

    /**
     * The WeChat path never sets loginToastPending, so onInfoLoaded shows no success toast for it.
     * Progress is hidden right away rather than when info arrives.
     */
    override fun onLoginMessage(code: String) {
        baseActivity.accountManager.get().loginWithWechatCode(code)
        baseActivity.hideProgress()
    }

    override fun onLogoutSuccess() {
        baseActivity.hideProgress()
    }

}
