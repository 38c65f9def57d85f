/*
 * Shows the user's stored orders in a RecyclerView built over a StorageListPresenter's orderList
 * and reloads them on each resume. It also offers swipe-to-delete, a detail screen for finished
 * orders, payment and printing. initEvent creates and attaches the presenter before building the
 * adapter, because the adapter and checkIndex read its orderList through a non-null assertion;
 * onDestroy detaches it. Login runs through LoginHelper and the account manager: startLogin
 * registers this activity as the listener for both, and most callbacks only dismiss the loading
 * dialog. The errornet flag, set by requestFail and cleared by hideNetMergeLayout, decides whether
 * the empty-view button retries the load or leaves for the main screen.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.main.HostMainActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.AccountPresenter
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import kotlinx.android.synthetic.main.activity_storage_list_new.*

class NewStorageListActivity : BaseActivity(), OrderListView, LoginHelper.LoginCallback,
    AccountPresenter.AccountListener {
    override fun lauchHuawei(orderid: String) {
    }

    // True after requestFail and false after hideNetMergeLayout; it switches the toMain button
    // between reloading orders and going to the main screen.
    private  var errornet = false
    // Set only by the toMain button; it makes onBackPressed start the main activity even when the
    // config type contains neither PRODUCTION_DOCUMENT nor ERCUN_ID_PHOTO.
    private  var tomain = false
    private  var adapter: NewStorageOrderAdapter? = null
    // Read from the launching intent's "scroll" extra and forwarded as the main activity's
    // "scroll" extra, except for PRODUCTION_DOCUMENT types, which always send true.
    private  var needScroll = false
    private  var presenter: StorageListPresenter? = null

    override fun getViewId(): Int = R.layout.activity_storage_list_new

    override fun hideMergeLayout() {
         emptyView.visibility = View.GONE
    }

    // Deletes with no confirmation dialog of its own; the swipe button shows its own confirmation
    // before calling this.
    fun deleteOrdernodialog(orderList: List<Order>) {
        presenter?.deleteOrders(orderList)
    }

    // Only the upper bound is compared, so a position that became stale after the list shrank is
    // skipped; with 3 orders, index 3 does nothing.
    private fun checkIndex(index: Int, action: (index: Int) -> Unit) {
        if (index < presenter!!.orderList.size) {
            action(index)
        }
    }

    // Opened from the vivo pay path when the account is not bound; each button starts the matching
    // platform login.
    fun showLogin() {
        val dialog = LoginDialog(this)
        dialog.setOnWechat { loginWechat() }
        dialog.setOnQq { loginQQ() }
        dialog.createDialog()
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards results to LoginHelper before the base class so the logins started from this
        // activity can receive them.
        LoginHelper.instance.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun loginWechat() {
        if (App.wxApi.isWXAppInstalled) {
            startLogin()
            LoginHelper.instance.requestPhotoLogin(App.wxApi)
        } else {
            // When WeChat is missing, only a toast is shown; startLogin is not called, so no
            // loading dialog appears.
            ToastUtils.instance.showShort("未安装微信或者当前版本过低")
        }
    }

    private fun loginQQ() {
        val qqApi = App.component.tencent()
        // Login starts only when the QQ session is not already valid; with a valid session the tap
        // does nothing.
        if (!qqApi.isSessionValid) {
            startLogin()
            LoginHelper.instance.loginWithQQ(this, qqApi)
        }
    }

    // Registers this activity with LoginHelper and the account manager before any platform
    // request, so the callbacks below reach it; onDestroy unbinds the account listener.
    private fun startLogin() {
        showLoadingDialog("加载中，马上好", true)
        LoginHelper.instance.setListener(this)
        getAccountManager().get().attachView(this, this)
    }

    // Hands the received code to the account manager and dismisses the dialog right away, not when
    // the account login completes.
    override fun onLoginMessage(code: String) {
        getAccountManager().get().loginWithWechatCode(code)
        dismissLoadingDialog()
    }

    // Leaves the loading dialog open; onInfoLoaded, onLoginFailed, onError or the guest choice
    // dismisses it later.
    override fun onLoginSuccess(platform: String, openid: String, token: String) {
        getAccountManager().get().loginWithOpenId(openid, token)
    }

    override fun showMergeLayout() {
        dismissLoadingDialog()
    }


    override fun initEvent() {

        needScroll = intent.getBooleanExtra("scroll", false)
        // Must run before initListAdapter, which dereferences presenter!!.
        val listPresenter = StorageListPresenter()
        listPresenter.attachView(this)
        presenter = listPresenter
        initListAdapter()

        toMain.setOnClickListener {
            if (errornet) {
                presenter?.loadOrders()
            } else {
                needScroll = true
                tomain = true
                onBackPressed()
            }
        }
    }

    override fun initUI() {
        setTitle(getString(R.string.my_photo_electronic_photo))
    }


    override fun onBackPressed() {
        // PRODUCTION_DOCUMENT and ERCUN_ID_PHOTO types always return to the main class with
        // pendingPage 1. For other types this happens only after the toMain button; otherwise back
        // just finishes.
        if (tomain || (AppConfig.config.type.contains("PRODUCTION_DOCUMENT"))||(AppConfig.config.type.contains("ERCUN_ID_PHOTO"))) {
            Log.i("123", AppConfig.getMainClass().name)
            HostMainActivity.pendingPage = 1
            startActivity(
                Intent(this, AppConfig.getMainClass()).putExtra(
                    "scroll",
                    if(AppConfig.config.type.contains("PRODUCTION_DOCUMENT"))
                        true
                    else
                        needScroll
                    ).putExtra("from orders", true)
            )}
        // Runs in every case, so this activity finishes even after starting the main screen.
        super.onBackPressed()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
        getAccountManager().get().unbindAccountListener(this, this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made in screens opened from here show when the user
        // returns.
        presenter?.loadOrders()
    }


    private fun deleteSelected() {
        val chosenOrders = adapter!!.chosenOrders
        // An empty selection gives a toast and returns; otherwise the deletion goes through the
        // confirming deleteOrder dialog.
        if (chosenOrders.isEmpty()) {
            ToastUtils.instance.showShort("未选择有效内容")
            return
        }
        deleteOrder(chosenOrders)

    }




    private fun initListAdapter() {

        // refresh() redraws this adapter with notifyDataSetChanged when the presenter reports
        // changes.
        adapter = NewStorageOrderAdapter(presenter!!.orderList, this, {}).apply {
            recyclerView.adapter = this
            setOnItemClickListener {
                this@NewStorageListActivity.onItemClick(it)
            }
            setOnPayListener { order: Order ->
                val channel = ImageUtils.instance.getChannel(context).toLowerCase()
                if (channel == "vivo") {
                    if (getAccountManager().get().info != null && getAccountManager().get().info?.result?.whether_bind_account == true) {
                        val intent =
                            Intent(context, PaymentActivity::class.java)
                        // The fee is sent under the "SMUDGE_RESULT" key, next to the order id,
                        // spec name, spec id and a "Local" pay source.
                        intent.putExtra("SMUDGE_RESULT", order.fee)
                        intent.putExtra("order id", order.orderId)
                        intent.putExtra("pay from", "Local")
                        intent.putExtra("spec name", order.specName)
                        intent.putExtra("spec id", order.specId)
                        context.startActivity(intent)
                    } else {
                        showLogin()
                    }
                } else {
                    val intent =
                        Intent(context, PaymentActivity::class.java)
                    intent.putExtra("SMUDGE_RESULT", order.fee)
                    intent.putExtra("order id", order.orderId)
                    intent.putExtra("pay from", "Local")
                    intent.putExtra("spec name", order.specName)
                    intent.putExtra("spec id", order.specId)
                    context.startActivity(intent)
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Every row is swipeable and gets one underlay delete button.
        object : SwipeHelper(this, recyclerView) {
            override fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true
            }

            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder,
                buttons: MutableList<UnderlayButton>
            ) {
                buttons.add(UnderlayButton(
                    "删除",
                    0x80000000.toInt(),
                    this@NewStorageListActivity
                ) { position ->
                    TwoButtonAlertDialog.Builder(this@NewStorageListActivity)
                        .title("确认删除订单吗？")
                        .message("删除订单后，订单将不在列表中展示，确定从服务器删除吗？")
                        .ok("确定") {
                            // The position is checked again when the user confirms, since the list
                            // may have reloaded while the dialog was open.
                            checkIndex(position) {
                                deleteOrdernodialog(listOf(presenter!!.orderList[it]))
                            }
                        }
                        .build()
                        .show()
                }
                )

            }

        }

    }
    override fun onLogoutSuccess() {
        dismissLoadingDialog()
    }
    override fun refresh() {
        // Redraws the whole list after the presenter reports a change.
        adapter?.notifyDataSetChanged()
    }

    override fun onInfoLoaded(type: Int, info: Info?) {
       dismissLoadingDialog()
    }
    override fun selectCheckbox(flag: Boolean) {

    }
    override fun autosave() {
    }
    override fun launchExtractActivity(order: Order) {
        // Passes the order's id, spec name and spec id as separate extras, not the Order object.
        val intent = Intent(this, ExtractPicActivity::class.java)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        startActivity(intent)
    }

    override fun launchPrintActivity(order: Order) {
        val responses = ArrayList<PrintResponse>()
        // A backNumber that is not positive becomes 0, so -2 sends 0 and 3 sends 3. The request
        // asks for 1 copy, and the subscription is added to compositeDisposable.
        compositeDisposable.add(
            httpHelper.requestPrint(order.serialNumber, 1, if (order.backNumber > 0) order.backNumber else 0)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showMessage("加载中") }
                .doOnTerminate { dismissLoadingDialog() }
                .subscribe({ response ->
                    responses.add(response)
                    val requests = arrayListOf(
                        PrintRequest(order.serialNumber, if (order.backNumber > 0) order.backNumber else 0, true)
                    )
                    // The single response and a matching PrintRequest flagged true go to
                    // PrintingWebActivity. A failure only shows an error toast, and the loading
                    // dialog closes on either outcome.
                    PrintingWebActivity.toPrinting(this, responses, requests)
                }, { e ->
                    ToastUtils.instance.showError(e)
                }, {})
        )
    }


    override fun deleteOrder(orderList: List<Order>) {
        // Confirms before deleting; ok is given a null label. This is the confirming counterpart
        // of deleteOrdernodialog.
        TwoButtonAlertDialog.Builder(this)
            .title("确认取消订单吗")
            .message("取消订单后，此订单将无法继续支付且不在此列表展示，确定取消吗？")
            .ok(null) {
                presenter?.deleteOrders(orderList)
            }.build().show()
    }



    private fun onItemClick(position: Int) {
        presenter?.let { it ->
            it.orderList?.let {
                if (position < it.size) {
                    with(it[position]) {
                        // Only orders whose orderState is true open a detail screen, which
                        // receives the Order under "order"; ERCUN_ID_PHOTO types use
                        // OrderNewDetailActivity. Unfinished orders only get a toast.
                        if (orderState) {
                            if(AppConfig.config.type.contains("ERCUN_ID_PHOTO")){
                                val intent =
                                    Intent(this@NewStorageListActivity, OrderNewDetailActivity::class.java)
                                intent.putExtra("order", this)
                                startActivity(intent)
                            }else{
                                val intent =
                                    Intent(this@NewStorageListActivity, OrderDetailActivity::class.java)
                                intent.putExtra("order", this)
                                startActivity(intent)
                            }


                        } else {
                            ToastUtils.instance.showShort(
                                "订单尚未完成"
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onUnbindError() {
        ToastUtils.instance.showLong("退出成功，账户信息刷新失败")
    }

    override fun onLoginFailed(msg: String) {
        dismissLoadingDialog()
    }

    override fun onLoginSuccess(loginResult: LoginResult) {
        // Asks which account keeps its orders: the login account calls fetchInfo with this result,
        // while the guest choice only dismisses the loading dialog.
        TwoButtonAlertDialog.Builder(this)
            .title("请选择需要保留的订单号")
            .message("检测到你在游客状态及正在登录的账户下都存在订单，请选择需要保留订单的账户，未被选择的账户下的订单会被清除")
            .ok("登录账户") {
                getAccountManager().get().fetchInfo(loginResult)
            }
            .cancel("游客账户") {
                dismissLoadingDialog()
            }.build().show()
    }

    override fun requestFail() {
        // Shows the empty view in its network-error state and turns toMain into a retry button.
        errornet = true
        emptyView.visibility = View.VISIBLE
        emptyImage.setImageResource(R.drawable.no_net)
        emptyhint.text = "网络连接失败，请刷新重试"
        toMain.text = "请重试"
        toMain.setBackgroundResource(R.drawable.accent_button_selector)
    }

    override fun hideNetMergeLayout() {
        // Shows the empty view in its no-orders state and clears errornet, so toMain goes back to
        // the main screen instead of retrying.
        errornet = false
        emptyView.visibility = View.VISIBLE
        emptyhint.text = "当前没有订单"
        emptyImage.setImageResource(R.drawable.no_order_image)
        toMain.text = "立即拍摄"
        toMain.setBackgroundResource(R.drawable.accent_button_selector)


    }

    override fun onUnbound() {
        ToastUtils.instance.showLong("登录成功，账户信息刷新失败")
    }

    override fun onError(e: Throwable) {
        dismissLoadingDialog()
    }


}
