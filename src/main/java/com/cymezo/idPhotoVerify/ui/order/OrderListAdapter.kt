/*
 * Binds a list of orders into selectable rows and routes row actions back to an OrderListView.
 * Each bind clears the thumbnail, syncs the checkbox with the order's chosen flag and installs
 * fresh listeners that capture the current order and position. Paid and unpaid orders get
 * different button labels, status text and date source. Selection lives on the Order objects
 * themselves, so getChosenOrders and setAllChosen read and write the same flags the checkboxes
 * show.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.ToastUtils
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * The view supplies the context for the base adapter, the image loader context and the targets for
 * showOrders and commitOrderId; callback runs after each checkbox toggle.
 */
class OrderListAdapter(list: List<Order>, private val view: OrderListView, internal val callback: (() -> Unit)?) : BaseListAdapter<Order>(view.context2, list) {
    /**
     * SimpleDateFormat is not thread-safe, so this shared formatter must only be used from the
     * binding thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    /**
     * Used by handleCommit on channels other than huawei; while it is null, commit does nothing
     * there.
     */
    var action: ((Order) -> Unit)? = null

    override fun getLayoutResId() = R.layout.item_order

    override fun bindHolder(holder: ItemViewHolder, position: Int) {
        val order = list[position]
        val view = holder.itemView
        // Clear the recycled image first so a reused row does not show the previous order's photo
        // while the new one loads.
        view.findViewById<ImageView>(R.id.drawView).setImageDrawable(null)

        view.findViewById<CheckBox>(R.id.checkBox).isChecked = order.chosen
        setCheckIcon(order.chosen,view.findViewById<CheckBox>(R.id.checkBox))
        // A new listener per bind captures this row's order rather than the one the recycled view
        // held before.
        view.findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener(CheckChangeListener(view, this, order, position))
        view.findViewById<TextView>(R.id.orderIdText).setOnLongClickListener {
            //复制到剪切板
            copyToClipboard(order.orderId)
            true
        }
        // The date field also copies the order ID, not the date text.
        view.findViewById<TextView>(R.id.date).setOnLongClickListener {

            //复制到剪切板
            copyToClipboard(order.orderId)
            true
        }
        // Short taps on the ID or the date report the bound position to positionListener, if one
        // is set.
        view.findViewById<TextView>(R.id.orderIdText).setOnClickListener {
            positionListener?.invoke(position)
        }

        view.findViewById<TextView>(R.id.date).setOnClickListener {
            positionListener?.invoke(position)
        }


        //已支付
        if (order.orderState) {
            view.findViewById<TextView>(R.id.cancel).text = "保存电子照"
            view.findViewById<TextView>(R.id.commit).text = "去冲印"
            // Paid orders hide the commit button, and CommitClickListener ignores paid orders as
            // well.
            view.findViewById<TextView>(R.id.commit).visibility = View.GONE
            view.findViewById<TextView>(R.id.state).text = "已付款"
        } else {
            view.findViewById<TextView>(R.id.cancel).text = "取消订单"
            view.findViewById<TextView>(R.id.commit).text = "继续支付"
            view.findViewById<TextView>(R.id.commit).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.state).text = "待付款"
        }
        // Both listeners receive orderState at bind time and pick their action from it.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener(
            CancelClickListener(order.orderState, this, order, position))
        view.findViewById<TextView>(R.id.commit).setOnClickListener(
            CommitClickListener(order.orderState, this, order, position))

        val name = view.findViewById<TextView>(R.id.name)
        name.text = order.showSpecName()
        view.findViewById<TextView>(R.id.orderIdText).text = String.format("证件照订单号：%s", order.orderId)

        // Timestamps are in seconds, hence the multiplication by 1000 below, e.g. 1,700,000 s
        // becomes 1,700,000,000 ms. A value of 0 hides the date field.
        val date: Long = if (order.orderState) order.outTime else order.createTime
        if (date == 0L) {
            view.findViewById<TextView>(R.id.date).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
            val dateString = dateFormat.format(Date(date * 1000))
            view.findViewById<TextView>(R.id.date).text =
                String.format(if (order.orderState) "有效提取时间：%s" else "订单创建时间：%s", dateString)
        }

        // Only the first entry of order.url is loaded as the thumbnail.
        ImageLoadRequest(this.view.imageLoaderContext)
            .withUrl(order.url[0])
            .into(view.findViewById<ImageView>(R.id.drawView))
    }

    /**
     * Puts the order ID on the system clipboard under a label and confirms with a toast.
     */
    private fun copyToClipboard(orderId: String) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("订单号", orderId)
        // 将ClipData内容放到系统剪贴板里。
        if (mClipData != null) {
            cmb.setPrimaryClip(mClipData)
            ToastUtils.showShort("订单号已复制成功")
        }
    }

    /**
     * Returns a new list, in adapter order, of the orders whose chosen flag is set; the list is
     * empty if none are.
     */
    fun getChosenOrders(): List<Order> {
        val chosen = ArrayList<Order>()
        for (order in list) {
            if (order.chosen) {
                chosen.add(order)
            }
        }
        return chosen
    }

    /**
     * Sets every order's flag, then rebinds all rows so the checkboxes and icons refresh.
     */
    fun setAllChosen(chosen: Boolean) {
        for (order in list) {
            order.chosen = chosen
        }
        notifyDataSetChanged()
    }

    /**
     * Wraps the tapped order in a one-element list so showOrders also serves for a single order.
     */
    internal fun showOrder(position: Int) {
        val orders = Collections.singletonList(list[position])
        view.showOrders(orders)
    }

    internal fun handleCommit(order: Order) {
        val channel = ImageUtils.getChannel(context)
        // The distribution channel picks the commit path. On huawei, in any letter case, the view
        // commits by order ID; on any other channel the action callback gets the whole order.
        if (channel.toLowerCase()=="huawei"){
            view.commitOrderId(order.orderId)
        }else{
            action?.invoke(order)
        }
    }

    fun getOrderView() = view
    /**
     * Swaps the checkbox background between the chosen and normal drawables; it is called both on
     * bind and on toggle.
     */
    internal fun setCheckIcon(check: Boolean, checkBox: CheckBox) {
        if (check) {
            checkBox.setBackgroundResource(R.drawable.choiced_icon)
        } else {
            checkBox.setBackgroundResource(R.drawable.choicenormal_icon)
        }
    }
}
