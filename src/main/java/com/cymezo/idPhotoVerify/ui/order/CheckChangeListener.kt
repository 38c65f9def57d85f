/*
 * Keeps an order's chosen flag in step with its row checkbox. It stores the new state on the
 * order, swaps the checkbox icon through the adapter, then fires the adapter's callback if one is
 * set.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order

internal class CheckChangeListener(
    private val view: View,
    private val adapter: OrderListAdapter,
    private val order: Order,
    private val position: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, chosen: Boolean) {
        order.chosen = chosen
        adapter.setCheckIcon(chosen, view.findViewById<CheckBox>(R.id.checkBox) )
        adapter.callback?.invoke()
    }
}
