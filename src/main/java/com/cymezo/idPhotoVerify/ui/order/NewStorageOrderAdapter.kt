/*
 * Shows a list of Order objects as RecyclerView rows through BaseListAdapter. Labels, the state
 * icon, button visibility and the shown timestamp all depend on whether the order is paid. Row
 * buttons call back either into the OrderListView passed in (cancelOrder, payOrder, previewOrders)
 * or into the action callback set through setOnPayListener, and taps on the order id and date go
 * to positionListener. Selection lives in each Order's chosen flag: selectAll writes it and
 * chosenOrders reads it from the same list the adapter binds.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ScreenUtil
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.getDrawableCompat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class NewStorageOrderAdapter(
    list: List<Order>,
    val orderView: OrderListView,
    private val refreshCallback: (() -> Unit)?
) :
    BaseListAdapter<Order>(orderView.context2, list) {

    private val layoutResId = R.layout.item_order_new

    /**
     * Puts the text on the system clipboard as plain text and shows the toast only after the clip
     * has been set.
     */
    private fun copyToClipboard(str: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("订单号", str)
        if (clip != null) {
            clipboard.setPrimaryClip(clip)
            ToastUtils.showShort("订单号已复制成功")
        }
    }

    private fun notifyAction(order: Order) {
        action?.invoke(order)
    }

    /**
     * Called by notifyAction when the commit button of an unpaid order is tapped. It stays null
     * until setOnPayListener is called, and until then the tap does nothing.
     */
    var action: ((Order) -> Unit)? = null

    fun setOnPayListener(listener: (Order) -> Unit) {
        action = listener
    }

    /**
     * Wraps the one order at this position in a single-element list, because previewOrders takes a
     * list.
     */
    private fun previewOrder(position: Int) {
        val order = list[position]
        orderView.previewOrders(listOf(order))
    }

    /**
     * A single formatter with a fixed pattern and locale, shared by every bind, so the time text
     * does not depend on the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    private fun setCheckBoxIcon(checked: Boolean, checkView: CheckBox) {
        if (checked) {
            checkView.setBackgroundResource(R.drawable.choiced_icon)
        } else {
            checkView.setBackgroundResource(R.drawable.choicenormal_icon)
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        val order = list[position]
        val view = viewHolder.itemView
        /**
         * Clears the old image first, so a recycled row does not show another order's picture
         * while the new one loads.
         */
        view.findViewById<ImageView>(R.id.drawView).setImageDrawable(null)

        view.findViewById<TextView>(R.id.orderIdText).setOnLongClickListener {
            copyToClipboard(order.orderId)
            true
        }

        view.findViewById<TextView>(R.id.date).setOnLongClickListener {
            copyToClipboard(order.orderId)
            true
        }

        /**
         * These listeners keep the position from bind time, so they stay correct only if rows are
         * rebound after items are inserted or removed.
         */
        view.findViewById<TextView>(R.id.orderIdText).setOnClickListener {
            positionListener?.invoke(position)
        }

        view.findViewById<TextView>(R.id.date).setOnClickListener {
            positionListener?.invoke(position)
        }

        /**
         * orderState true is treated as paid. The labels, button visibility, timestamp choice and
         * both click handlers below all branch on this one value.
         */
        val isPaid = order.orderState
        if (isPaid) {
            view.findViewById<TextView>(R.id.cancel).text = "保存电子照"
            view.findViewById<TextView>(R.id.commit).text = "去冲印"
            // For a paid order the commit button shows only when isPrint is set. In the unpaid
            // branch it is always visible.
            if (order.isPrint) {
                view.findViewById<TextView>(R.id.commit).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.commit).visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.state).text = "已付款"
            view.findViewById<TextView>(R.id.state)
                .setCompoundDrawablesWithIntrinsicBounds(
                    context.getDrawableCompat(R.drawable.icon_pay_state_yes),
                    null,
                    null,
                    null
                )

        } else {
            view.findViewById<TextView>(R.id.cancel).text = "取消订单"
            view.findViewById<TextView>(R.id.commit).text = "继续支付"

            view.findViewById<TextView>(R.id.commit).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.state).text = "待付款"
            view.findViewById<TextView>(R.id.state)
                .setCompoundDrawablesWithIntrinsicBounds(
                    context.getDrawableCompat(R.drawable.icon_pay_state_no),
                    null,
                    null,
                    null
                )
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (isPaid) {
                orderView.cancelOrder(order)
            } else {
                this.previewOrder(position)
            }
        }
        view.findViewById<TextView>(R.id.commit).setOnClickListener {
            if (isPaid) {
                orderView.payOrder(order)
            } else {
                notifyAction(order)
            }
        }

        val name = view.findViewById<TextView>(R.id.name)
        name.text = order.showSpecName()
        view.findViewById<TextView>(R.id.orderIdText).text =
            String.format("证件照订单号：%s", order.orderId)
        /**
         * The value is in seconds and is multiplied by 1000 for Date, so 90 becomes 90000 ms. A
         * value of 0 hides the date row instead of showing a formatted time.
         */
        val timeMills = if (isPaid) order.outTime else order.createTime
        if (timeMills == 0.toLong()) {
            view.findViewById<TextView>(R.id.date).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
            val date = Date(timeMills * 1000)
            val timeText = dateFormat.format(date)
            view.findViewById<TextView>(R.id.date).text =
                String.format(if (isPaid) "有效提取时间：%s" else "订单创建时间：%s", timeText)
        }


        //绘制图片
        val imageView = view.findViewById<ImageView>(R.id.drawView)
        val layoutParams = imageView.layoutParams
        /**
         * Orders with specId -5 get a 95dp-wide thumbnail and all others get 80dp. The height
         * wraps the image in both cases.
         */
        if (order.specId == -5) {
            layoutParams.width = ScreenUtil.dp(95)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams.width = ScreenUtil.dp(80)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        imageView.layoutParams = layoutParams

        /**
         * Loads only the first entry of order.url, so the list must hold at least one URL.
         */
        ImageLoadRequest(orderView.hostContext)
            .withUrl(order.url[0])
            .withPlaceholder(context.getDrawableCompat(R.drawable.single_placeholder)!!)
            .into(view.findViewById(R.id.drawView))
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * Sets the flag on every order, then redraws all rows so the check state matches.
     */
    fun selectAll(checked: Boolean) {
        for (item in list) {
            item.chosen = checked
        }
        this.notifyDataSetChanged()
    }

    /**
     * Builds a new list on each read, keeping list order, and returns an empty list when no order
     * is chosen.
     */
    val chosenOrders: List<Order>
        get() {
            val orders = ArrayList<Order>()
            for (item in list) {
                if (item.chosen) {
                    orders.add(item)
                }
            }
            return orders
        }
}
