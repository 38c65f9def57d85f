/*
 * Handles the commit button of an order row by passing unpaid orders to the adapter's commit
 * handling; for paid orders the click does nothing.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.view.View
import com.cymezo.idPhotoVerify.model.http.Order

internal class CommitClickListener(
    private val orderState: Boolean,
    private val adapter: OrderListAdapter,
    private val order: Order,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!orderState) {
            adapter.handleCommit(order)
        }
    }
}
