/*
 * Handles the cancel button of an order row: for a paid order it asks the adapter's order view to
 * save the photo, otherwise it shows just that order.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.view.View
import com.cymezo.idPhotoVerify.model.http.Order

internal class CancelClickListener(
    private val orderState: Boolean,
    private val adapter: OrderListAdapter,
    private val order: Order,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (orderState) {
            adapter.getOrderView().saveOrderPhoto(order)
        } else {
            adapter.showOrder(position)
        }
    }
}
