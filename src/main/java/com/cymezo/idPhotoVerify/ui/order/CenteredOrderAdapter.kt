/*
 * Pads a list with a placeholder cell at each end so real items can sit centered horizontally. The
 * first and last positions are placeholders and every other position goes to the base adapter.
 * After the first real cell is laid out, its width is measured once. The side offset is half the
 * leftover screen width, and a full rebind resizes both placeholders to it.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.cymezo.idPhotoVerify.util.ScreenUtil

abstract class CenteredOrderAdapter<V>(context: Context, list: List<V>) : BaseListAdapter<V>(context, list) {
    private val screenWidth = ScreenUtil.getScreenWidth(context)

    /**
     * Two extra positions for the placeholders, so an empty list still yields 2 items.
     */
    override fun getItemCount() = list.size + 2

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == itemCount - 1) 0 else 1
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            val params = holder.itemView.layoutParams
            // Until the first real cell is measured, offset is 0 and the placeholders have zero
            // width.
            params.width = offset
            holder.itemView.layoutParams = params
        } else {
            holder.itemView.post(object : Runnable {
                override fun run() {
                    if (padding != 0) return//只处理一次
                    padding = holder.itemView.width
                    // Example: screen width 1080 and cell width 600 give an offset of 240 on each
                    // side.
                    offset = (screenWidth - padding) / 2
                    // Rebind so the placeholders at both ends pick up the new offset.
                    notifyDataSetChanged()
                }
            })
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_placeholder, parent, false)
            ItemViewHolder(view)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    private var padding = 0
    private var offset = 0
}
