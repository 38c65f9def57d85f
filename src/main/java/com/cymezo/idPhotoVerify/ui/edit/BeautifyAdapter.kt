/*
 * Shows the fixed beautify items as a single-selection list. Tapping a row reports its item to the
 * registered listener, records that row as selected and rebinds every row, so only that row shows
 * its selected icon and accent-colored name.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.cymezo.idPhotoVerify.util.getColorCompat

class BeautifyAdapter(context: Context) : BaseListAdapter<BeautifyItem>(context, BeautifyItems.items) {
    override fun getLayoutResId() = R.layout.item_beautify

    /**
     * Index of the highlighted row. -1 means no row is selected, which is the state at creation
     * and after clearSelection.
     */
    private var selectedPosition = -1

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = list[position]
        val view = viewHolder.itemView

        // The listener receives the item before the selection changes, and notifyDataSetChanged
        // redraws all rows so the previous highlight is cleared too.
        view.setOnClickListener {
            onItemClickListener?.invoke(item)
            selectedPosition = position
            notifyDataSetChanged()
        }

        val res = if (position == selectedPosition) item.selectedIconRes else item.iconRes
        view.findViewById<ImageView>(R.id.icon).setImageResource(res)

        val color = context.getColorCompat(if (position == selectedPosition) R.color.colorAccent else R.color.Text_3)
        view.findViewById<TextView>(R.id.name).setTextColor(color)

        view.findViewById<TextView>(R.id.name).text = item.name
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    private var onItemClickListener: ((BeautifyItem) -> Unit)? = null
    fun getOnItemClickListener() = onItemClickListener
    @JvmName("setOnBeautifyItemClickListener")
    fun setOnItemClickListener(l: ((BeautifyItem) -> Unit)?) {
        onItemClickListener = l
    }
}
