/*
 * Lists the user's orders through StorageListPresenter, whose orderList the adapter shares, and
 * reloads them on every onResume. Results come back through OrderListView callbacks: refresh
 * redraws, while hideNetMergeLayout and requestFail fill the empty view and set errornet, which
 * decides whether the bottom button retries or leaves. With autosave, the first successful load
 * opens the chosen paid order for saving. The Huawei path runs in order: server names a product,
 * the store purchase returns in onActivityResult, the server verifies it, then it is consumed and
 * the list reloaded.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Intent
import android.content.IntentSender
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.HuaweiRequest
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import org.json.JSONException

/**
 * The order list of the default product and the Huawei channel: orders with check boxes (select
 * all, delete the chosen), save or cancel, and continue paying an unpaid order (Huawei in-app
 * purchase on the huawei channel, the payment screen elsewhere). Extras: "autosave" opens the
 * photos of the order "order id" (without it, the newest order) and saves them once it is loaded
 * and paid.
 */
class HuaweiOrderActivity : BaseActivity(), OrderListView {

    /**
     * True only after requestFail and reset by hideNetMergeLayout; the toMain click reads it to
     * choose between retrying and leaving.
     */
    private var errornet = false
    /**
     * Both are lateinit and assigned in initEvent; onResume reads presenter, so it relies on
     * initEvent having run first.
     */
    private lateinit var presenter: StorageListPresenter
    private lateinit var adapter: OrderListAdapter

    override fun getViewId(): Int = R.layout.activity_huawei_order

    override fun initUI() {
        setTitle(getString(R.string.my_photo_electronic_photo))
    }

    override fun initEvent() {
        presenter = StorageListPresenter()
        presenter.attachView(this)
        // Set before the first load in onResume, so that load can trigger autosave.
        presenter.autosave = intent.getBooleanExtra("autosave", false)

        adapter = OrderListAdapter(presenter.orderList, this) {
            // Checked only when there is at least one order and every order is chosen, e.g. 3 of 3
            // checks it, while 2 of 3 or an empty list leaves it unchecked.
            selectCheckbox(presenter.orderList.isNotEmpty() && adapter.getChosenOrders().size == presenter.orderList.size)
        }
        adapter.setOnItemClickListener { onItemClick(it) }
        // An unpaid row's pay action opens the payment screen for that order.
        adapter.action = { order -> openPayment(order) }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<CheckBox>(R.id.selectAll).setOnClickListener {
            // Reads the box after the click has toggled it and applies that state to every row.
            adapter.setAllChosen(findViewById<CheckBox>(R.id.selectAll).isChecked)
        }
        findViewById<TextView>(R.id.deleteSelected).setOnClickListener {
            val chosenOrders = adapter.getChosenOrders()
            if (chosenOrders.isEmpty()) {
                ToastUtils.showShort("未选择有效内容")
            } else {
                deleteOrder(chosenOrders)
            }
        }
        findViewById<TextView>(R.id.toMain).setOnClickListener {
            // Retries after a failed load, otherwise goes to the main screen to take a photo.
            if (errornet) presenter.loadOrders() else toMain()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes back, e.g. after paying or leaving the detail screen.
        presenter.loadOrders()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private fun onItemClick(position: Int) {
        // Guards a stale position, e.g. a click on a row that was bound before a reload shortened
        // the list.
        if (position >= presenter.orderList.size) return
        val order = presenter.orderList[position]
        // Only paid orders open, and the whole order is passed as an extra, so OrderDetailActivity
        // fetches nothing.
        if (order.orderState) {
            startActivity(Intent(this, OrderDetailActivity::class.java).putExtra("order", order))
        } else {
            ToastUtils.showShort("订单尚未完成")
        }
    }

    private fun openPayment(order: Order) {
        val intent = Intent(this, PaymentActivity::class.java)
        // The fee is passed under the SMUDGE_RESULT key, together with the order id, spec name and
        // spec id that ExtractPicActivity also reads.
        intent.putExtra("SMUDGE_RESULT", order.fee)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("pay from", "Local")
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        startActivity(intent)
    }

    override fun hideMergeLayout() {
        findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
    }

    override fun showMergeLayout() {
        // Only hides the loading indicator; the presenter calls it when a load or a delete ends.
        hideLoading()
    }

    override fun refresh() {
        adapter.notifyDataSetChanged()
        // A reload brings fresh orders, none of them chosen.
        selectCheckbox(false)
    }

    override fun selectCheckbox(flag: Boolean) {
        findViewById<CheckBox>(R.id.selectAll).isChecked = flag
    }

    /**
     * The order just paid, handed on under "order id", or else the newest order, the one just
     * bought: when paid, its photos are opened and saved.
     */
    override fun autosave() {
        // With an id, only that order can be chosen; without one, the order with the largest
        // createTime is. No match or an empty list ends the method here.
        val id = intent.getStringExtra("order id")
        val paid = (if (id != null) presenter.orderList.firstOrNull { it.orderId == id }
                else presenter.orderList.maxByOrNull { it.createTime }) ?: return
        // Unpaid orders are skipped; the detail screen gets autosave so it saves the photos
        // itself.
        if (paid.orderState) {
            startActivity(
                Intent(this, OrderDetailActivity::class.java)
                    .putExtra("order", paid)
                    .putExtra("autosave", true)
            )
        }
    }

    override fun launchExtractActivity(order: Order) {
        val intent = Intent(this, ExtractPicActivity::class.java)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        startActivity(intent)
    }

    override fun launchPrintActivity(order: Order) {
        // A non-positive backNumber is sent as 0, and the same value fills the PrintRequest's
        // count, e.g. backNumber 3 gives 3 and -1 gives 0.
        val back = if (order.backNumber > 0) order.backNumber else 0
        // isFair is sent as 1 or 0; loading shows while the request runs, and an error only shows
        // a toast.
        disposables.add(httpHelper.requestPrint(order.serialNumber, if (order.isFair) 1 else 0, back)
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe { showLoadingDefault() }
            .doOnTerminate { hideLoading() }
            .subscribe({ response: PrintResponse ->
                PrintingWebActivity.toPrinting(this, listOf(response), arrayListOf(PrintRequest(order.serialNumber, back, order.isFair)))
            }, { ToastUtils.showError(it) }))
    }

    override fun deleteOrder(orderList: List<Order>) {
        TwoButtonAlertDialog.Builder(this)
            .title("确认取消订单吗")
            .message("取消订单后，此订单将无法继续支付且不在此列表展示，确定取消吗？")
            .ok(null) {
                // Runs only on confirm; the presenter deletes the orders one by one and then
                // reloads the list.
                presenter.deleteOrders(orderList)
            }.build().show()
    }

    override fun hideNetMergeLayout() {
        // Cleared so the button now goes to the main screen instead of retrying.
        errornet = false
        findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.emptyhint).text = "当前没有订单"
        findViewById<ImageView>(R.id.emptyImage).setImageResource(R.drawable.no_order_image)
        findViewById<TextView>(R.id.toMain).text = "立即拍摄"
    }

    override fun requestFail() {
        // Set so the same button retries loadOrders.
        errornet = true
        findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.emptyhint).text = "网络连接失败，请刷新重试"
        findViewById<ImageView>(R.id.emptyImage).setImageResource(R.drawable.no_net)
        findViewById<TextView>(R.id.toMain).text = "请重试"
    }

    /**
     * Huawei in-app purchase of an unpaid order: the server names the product, the store takes the
     * payment (the order id travels as developer payload), and the result comes back under 6666.
     */
    override fun lauchHuawei(orderid: String) {
        // The commodity_id in the server's reply becomes the store product id, and the order id
        // goes along as developer payload.
        disposables.add(httpHelper.getHuaweiPay(orderid)
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe { showLoadingDefault() }
            .doOnTerminate { hideLoading() }
            .subscribe({ startPurchase(it.commodity_id, orderid) }, { ToastUtils.showError(it) }))
    }

    private fun startPurchase(productId: String, developerPayload: String) {
        val req = PurchaseIntentReq()
        req.productId = productId
        // Price type 0 is the HMS consumable type, matching the consume step after delivery.
        req.priceType = 0
        req.developerPayload = developerPayload
        Iap.getIapClient(this).createPurchaseIntent(req)
            .addOnSuccessListener { result ->
                val status = result.status
                // Without a resolution nothing happens; with one, the store's payment screen opens
                // and reports to onActivityResult under REQUEST_PURCHASE.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(this, REQUEST_PURCHASE)
                    } catch (exp: IntentSender.SendIntentException) {
                    }
                }
            }
            .addOnFailureListener { e ->
                // Already owned: the earlier purchase is delivered instead.
                if (e is IapApiException && e.statusCode == 60051) {
                    queryOwnedPurchases()
                }
            }
    }

    private fun queryOwnedPurchases() {
        val req = OwnedPurchasesReq()
        // Queries the same consumable price type that startPurchase buys.
        req.priceType = 0
        Iap.getIapClient(this).obtainOwnedPurchases(req)
            .addOnSuccessListener { result ->
                val dataList = result?.inAppPurchaseDataList ?: return@addOnSuccessListener
                // The data and signature lists are read by the same index, so each data entry goes
                // with its own signature.
                for (i in dataList.indices) {
                    deliverProduct(dataList[i], result.inAppSignature[i])
                }
            }
    }

    /**
     * The server checks the purchase and marks the order paid; only then is it consumed.
     */
    private fun deliverProduct(inAppPurchaseData: String, inAppPurchaseDataSignature: String) {
        // The loading shown here stays up on success until consumePurchase finishes; only the
        // error path hides it.
        disposables.add(httpHelper.postHuaweiCallback(HuaweiRequest(inAppPurchaseData, inAppPurchaseDataSignature))
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe { showLoadingDefault() }
            .subscribe({ consumePurchase(inAppPurchaseData) }, {
                hideLoading()
                ToastUtils.showLong("服务器链接失败，请稍后重试")
            }))
    }

    private fun consumePurchase(inAppPurchaseData: String) {
        val req = ConsumeOwnedPurchaseReq()
        // Purchase data that cannot be parsed leaves an empty token.
        req.purchaseToken = try {
            InAppPurchaseData(inAppPurchaseData).purchaseToken
        } catch (e: JSONException) {
            ""
        }
        Iap.getIapClient(this).consumeOwnedPurchase(req)
            .addOnSuccessListener {
                // On success or failure alike, loading ends and the list reloads, so it shows the
                // orders as the server now has them.
                hideLoading()
                presenter.loadOrders()
            }
            .addOnFailureListener {
                hideLoading()
                presenter.loadOrders()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and a missing result intent.
        if (requestCode != REQUEST_PURCHASE || data == null) return
        val purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data)
        // 0 delivers the new purchase; -1 and 60051 fall back to querying owned purchases; any
        // other code does nothing.
        when (purchaseResultInfo.returnCode) {
            0 -> deliverProduct(purchaseResultInfo.inAppPurchaseData, purchaseResultInfo.inAppDataSignature)
            -1, 60051 -> queryOwnedPurchases()
        }
    }

    companion object {
        /**
         * The request code that startResolutionForResult uses and that onActivityResult matches.
         */
        private const val REQUEST_PURCHASE = 6666
    }
}
