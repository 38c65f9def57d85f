package com.cymezo.idPhotoVerify.ui.pay

import android.content.Intent
import android.widget.RadioGroup
import android.widget.TextView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.order.NewStorageListActivity
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

/**
 * Pays one order. Extras: "SMUDGE_RESULT" price in cents, "pay from" (Local, Crop, replace or
 * Preview), "order id" for an existing order, "spec name", "spec id"; a new order ("Preview") is
 * created from "serialNumber", "backNumber", "beautify" and "clothed". The order counts as paid
 * only when the server says so.
 */
open class PaymentActivity : BaseActivity(), PayView {

    private lateinit var presenter: PaymentPresenter

    private var payFrom: String = ""

    /** 0 Alipay, 1 WeChat, 2 balance. */
    private var payKind = 0

    override fun getViewId(): Int = R.layout.activity_payment

    override val confirmOrderRequest: ConfirmOrderRequest
        get() = ConfirmOrderRequest(
            intent.getStringExtra("serialNumber") ?: "",
            intent.getBooleanExtra("beautify", true),
            intent.getIntExtra("backNumber", 0),
            "",
            intent.getBooleanExtra("clothed", false)
        )

    override fun initUI() {
        setTitle("支付订单")
        findViewById<TextView>(R.id.specName).text = intent.getStringExtra("spec name") ?: ""
        findViewById<TextView>(R.id.price).text =
            "¥${FormatUtils.fmt(intent.getIntExtra("SMUDGE_RESULT", 0).toLong())}"
    }

    override fun initEvent() {
        payFrom = intent.getStringExtra("pay from") ?: ""
        presenter = PaymentPresenter()
        presenter.attachView(this)
        // An existing order is paid as it is; without an id the presenter creates the order first.
        presenter.orderId = intent.getStringExtra("order id")
        PayHelper.resultListener = { state ->
            when (state) {
                PayResultState.Success -> presenter.confirmOrder()
                PayResultState.Cancelled -> onPayCancelled()
                PayResultState.Failure -> showPayDialog()
            }
        }
        findViewById<TextView>(R.id.pay).setOnClickListener {
            payKind = when (findViewById<RadioGroup>(R.id.payGroup).checkedRadioButtonId) {
                R.id.payWechat -> 1
                R.id.payBalance -> 2
                else -> 0
            }
            presenter.generateOrders(payKind, payFrom)
        }
    }

    private fun pay(kind: Int) {
        val orderId = presenter.orderId() ?: return
        when (kind) {
            0 -> PayHelper.payOrder(orderId, this)
            1 -> PayHelper.payWechatOrder(orderId, this)
            else -> PayHelper.payAlipayOrder(orderId, this)
        }
    }

    override fun showConfirmedOrder(response: ConfirmedOrder) {
        pay(payKind)
    }

    override fun showErrorCode(code: Int) {
        pay(code)
    }

    override fun onOrderResult(result: StringResponse) {
        PayHelper.payWithParams(result.result!!, this)
    }

    override fun submitPurseWechat(request: PurseWechatRequest) {
        PayHelper.sendWechatPay(request.result!!)
    }

    override fun onPayCancelled() {
        hideLoading()
        ToastUtils.showShort("支付已取消")
    }

    /**
     * The payment app gave no clear answer: the user may check the order with the server or pay
     * again.
     */
    override fun showPayDialog() {
        TwoButtonAlertDialog.Builder(this)
            .title("支付未完成")
            .message("如已完成支付，请点击“已支付”查询订单状态")
            .ok("已支付") { presenter.confirmOrder() }
            .cancel("重新支付") { pay(payKind) }
            .build()
            .show()
    }

    override fun showProgress(current: Int, total: Int) {
        showMessage("$current/$total")
    }

    /**
     * The server confirmed the payment: the order list takes over, saving the paid order's photos.
     */
    override fun onPaid() {
        hideLoading()
        val orderList = if (AppConfig.config.productCode.contains("ERCUN_ID_PHOTO")
            || AppConfig.config.productCode.contains("PRODUCTION_DOCUMENT")
        ) NewStorageListActivity::class.java else AppConfig.huaweiOrderActivity
        startActivity(
            Intent(this, orderList)
                .putExtra("autosave", true)
                .putExtra("order id", presenter.orderId())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        PayHelper.clearResultListener()
        presenter.detachView()
    }
}
