package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.Order

/**
 * The extraction screen for an order handed over whole under "order" (with "autosave" optional),
 * so nothing is fetched.
 */
open class OrderDetailActivity : ExtractPicActivity() {

    override fun initUI() {
        super.initUI()
        setTitle("订单详情")
    }

    override fun loadOrder() {
        val order = intent.getParcelableExtra<Order>("order")
        if (order == null) {
            finish()
            return
        }
        presenter.setData(order)
        autosave()
    }
}
