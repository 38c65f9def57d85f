/*
 * Binds each Order into an item row. It picks which of the cover and download images are visible
 * from the order's state, loads the order's first photo URL into the rounded image, and sends taps
 * to listeners that the owner sets. Private helpers do three things: copy an order number to the
 * clipboard and confirm it with a toast, hand one order to the OrderListView through selectOrders,
 * and start PaymentActivity with the order's fee, id and spec as extras.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.getDrawableCompat
import com.cymezo.idPhotoVerify.view.colorlist.RoundRectImageView
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

class OrderAdapter(list: List<Order>, val view: OrderListView) : BaseListAdapter<Order>(view.context2, list) {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    /**
     * Called with the bound order when the detail block or the photo is tapped. It stays null
     * until the owner assigns it, and while it is null those taps do nothing.
     */
    var itemClickListener: ((Order) -> Unit)? = null
    /**
     * Called from the download icon. The bind step shows that icon only for orders whose
     * orderState is true.
     */
    var downloadClickListener: ((Order) -> Unit)? = null
    override fun getLayoutResId(): Int {
        return R.layout.item_order_document_new
    }

    /**
     * 复制到剪贴板
     */
    private fun copyToClipboard(str: String) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label describes the clip. Only the plain text str is what gets pasted.
        val mClipData = ClipData.newPlainText("订单号", str)
        if (mClipData != null) {
            cmb.setPrimaryClip(mClipData)
            ToastUtils.instance.showShort("订单号已复制成功")
        }
    }

    /**
     * 点击选中
     */
    private fun selectOrder(position: Int) {
        var selectedOrder = list.get(position)

        // Wraps the tapped order in an immutable one-element list, so the view always receives
        // exactly one order and cannot add to that list.
        var selectOrders = Collections.singletonList(selectedOrder)

        view.selectOrders(selectOrders)
    }

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        // order.url must hold at least one entry, because the image load below reads index 0.
        val order = list[position]
        viewHolder.itemView.apply {
            // There are three cases. If orderState is true, download is shown and cover is hidden.
            // If not, cover is shown when first_free is null or is_first_free() returns true.
            // Otherwise both are hidden. Every branch sets both views, because recycled rows keep
            // the visibility left by earlier bindings.
            if (order.orderState) {
                findViewById<ImageView>(R.id.cover).visibility = View.GONE
                findViewById<ImageView>(R.id.download).visibility = View.VISIBLE

            } else {
                if (order.first_free == null || order.first_free.is_first_free()) {
                    findViewById<ImageView>(R.id.cover).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.download).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.cover).visibility = View.GONE
                    findViewById<ImageView>(R.id.download).visibility = View.GONE
                }
            }
            //设置名字
            findViewById<TextView>(R.id.specname).text = order.specName


            //设置图片
            ImageLoadRequest(view.imageLoaderContext).withUrl(order.url[0])
                    .withPlaceholder(this@OrderAdapter.context.getDrawableCompat(R.drawable.single_placeholder)!!)

                    .into(findViewById<RoundRectImageView>(R.id.img))
            // Listeners are set again on every bind, so a recycled row captures this position's
            // order instead of a stale one.
            findViewById<ImageView>(R.id.download).setOnClickListener {
                downloadClickListener?.invoke(order)
            }
            findViewById<LinearLayout>(R.id.Redetail).setOnClickListener {
                itemClickListener?.invoke(order)
            }
            // The photo and the detail block share itemClickListener, so tapping either one has
            // the same effect.
            findViewById<RoundRectImageView>(R.id.img).setOnClickListener {
                itemClickListener?.invoke(order)
            }

        }


    }

    /**
     * 打开支付页面
     */
    private fun openPayment(order: Order) {
        var intent = Intent(context, PaymentActivity::class.java)
        // The receiving activity reads values by these exact key strings. The fee goes under
        // SMUDGE_RESULT, and the source is marked as Local.
        intent.putExtra("SMUDGE_RESULT", order.fee)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("pay from", "Local")
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        context.startActivity(intent)
    }

    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
