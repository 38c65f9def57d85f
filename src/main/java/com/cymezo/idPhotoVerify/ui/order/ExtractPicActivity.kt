/*
 * Shows and saves the photos of one order through ExtractPicPresenter, which is attached in
 * initEvent and detached in onDestroy. initEvent wires the buttons and then calls loadOrder. The
 * screen gets the presenter's results through the OrderView callbacks, such as showUrls, showSpec
 * and showPrintResult. Saving first passes the storage permission request and only then calls the
 * presenter. Printing asks the presenter for platform parameters, and showPrintResult opens the
 * printing web screen with the reply. OrderDetailActivity replaces loadOrder to hand over a ready
 * order instead of fetching one.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ScreenUtil
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

/**
 * The photos of one paid order: save them to the gallery (normal or high definition), show or copy
 * the extraction code, send them by e-mail, or go print. Extras: "order id", "spec name",
 * "spec id"; with "autosave" the photos are saved as soon as the order is loaded.
 */
open class ExtractPicActivity : BaseActivity(), OrderView {

    /**
     * Protected so OrderDetailActivity can hand it a ready order from its own loadOrder.
     */
    protected val presenter = ExtractPicPresenter()

    override fun getViewId(): Int = R.layout.activity_extract_pic

    override fun initUI() {
        setTitle("保存电子照")
        // Filled from the extra until showUrls or showSpec replace it with the loaded name; a
        // missing extra shows empty text.
        findViewById<TextView>(R.id.specName).text = intent.getStringExtra("spec name") ?: ""
    }

    override fun initEvent() {
        presenter.attachView(this)
        // Type 0 is the normal save and 1 the high-definition one; both go through the permission
        // request in save.
        findViewById<TextView>(R.id.save).setOnClickListener { save(0) }
        findViewById<TextView>(R.id.saveHd).setOnClickListener { save(1) }
        findViewById<TextView>(R.id.extractCode).setOnClickListener { presenter.showExtractCodeMessage() }
        findViewById<TextView>(R.id.copyInfo).setOnClickListener { presenter.copyExtractInfo() }
        findViewById<TextView>(R.id.sendEmail).setOnClickListener {
            val address = findViewById<EditText>(R.id.emailInput).text.toString().trim()
            if (address.isEmpty()) {
                ToastUtils.showShort("请输入邮箱地址")
            } else {
                // Sent to the user's own mailbox, so no custom subject or body.
                presenter.sendEmail(address, "", "", true)
            }
        }
        findViewById<TextView>(R.id.print).setOnClickListener {
            // A null order means nothing is loaded yet, so the tap is ignored.
            val order = presenter.order ?: return@setOnClickListener
            // A non-positive backNumber is sent as 0, e.g. -1 becomes 0 while 2 stays 2.
            presenter.fetchPlatformParams(if (order.backNumber > 0) order.backNumber else 0)
        }
        // Called last, so every listener is set and the presenter attached before the load starts.
        loadOrder()
    }

    /** Loads the order given by id. */
    protected open fun loadOrder() {
        // A missing order id is sent as an empty string and a missing spec id as 0.
        presenter.setOrderInfo(intent.getStringExtra("order id") ?: "", intent.getIntExtra("spec id", 0))
        // autosave is passed as the callback, so any automatic save waits on the presenter's load.
        presenter.loadExtractPhotoInfo { autosave() }
    }

    /** Once the order is loaded: with "autosave" its photos are saved without a tap. */
    protected fun autosave() {
        // Unlike the button taps, this passes isauto as true.
        if (intent.getBooleanExtra("autosave", false)) save(0, true)
    }

    private fun save(type: Int, isauto: Boolean = false) {
        // Only the first callback saves; the second does nothing and the third opens the system
        // settings.
        permissionHelper.requestPermission(RequestCodes.STORAGE_WRITE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
            presenter.save(type, isauto)
        }, {
        }, { toSystemSettings() }, "需要使用文件权限用来保存证件照")
    }

    override fun showUrls(photoList: List<String>) {
        hideLoading()
        val order = presenter.order
        if (order != null) {
            findViewById<TextView>(R.id.specName).text = order.showSpecName()
            findViewById<TextView>(R.id.print).visibility = if (order.isPrint) View.VISIBLE else View.GONE
            // A null urlExtra makes this false, so the HD button stays hidden; one entry whose
            // type contains high_definition is enough to show it.
            val hasHd = order.urlExtra?.any { it.type != null && it.type.contains("high_definition") } == true
            findViewById<TextView>(R.id.saveHd).visibility = if (hasHd) View.VISIBLE else View.GONE
        }
        val photos = findViewById<LinearLayout>(R.id.photoList)
        // Cleared first so that a second call does not add the new photos after the old ones.
        photos.removeAllViews()
        for (url in photoList) {
            val imageView = ImageView(this)
            imageView.adjustViewBounds = true
            // Each photo gets a fixed 120dp width, and adjustViewBounds lets its height follow the
            // image's aspect ratio; photos are 8dp apart.
            val params = LinearLayout.LayoutParams(ScreenUtil.dp(120), LinearLayout.LayoutParams.WRAP_CONTENT)
            params.rightMargin = ScreenUtil.dp(8)
            photos.addView(imageView, params)
            // Each load is added to the activity's disposables.
            ImageLoadRequest(disposables).withUrl(url).into(imageView)
        }
    }

    override fun showSpec(spec: Spec) {
        findViewById<TextView>(R.id.specName).text = spec.photoParams.specName
    }

    /** Crop and background-change orders have no spec detail to show. */
    override fun onDataLoaded() {
    }

    /** The photos were saved. */
    override fun onRefresh() {
        ToastUtils.showShort("保存成功")
    }

    override fun showMessage2(msg: String) {
        // The copy button copies the same info as the copyInfo button.
        TwoButtonAlertDialog.Builder(this)
            .title("提取码")
            .message(msg)
            .ok("复制") { presenter.copyExtractInfo() }
            .cancel("关闭") {}
            .build()
            .show()
    }

    override fun showPrintResult(printResponse: PrintResponse, selectCount: Int, selectedOrder: Order) {
        PrintingWebActivity.toPrinting(
            this,
            listOf(printResponse),
            arrayListOf(PrintRequest(selectedOrder.serialNumber, selectCount, selectedOrder.isFair))
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with attachView in initEvent.
        presenter.detachView()
    }
}
