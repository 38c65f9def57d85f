/*
 * Shows Backdrop entries as gradient swatches and marks one as selected. bindHolder paints each
 * RoundGradientView from the backdrop's start and end colors and shows the select icon only on the
 * row at checkedPosition. Its click handler moves checkedPosition, passes the index to action,
 * then rebinds every row.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.LogHelper

class ColorListAdapter(
    context: Context, backdrops: List<Backdrop>, val id: Int,
    val action: ((index: Int) -> Unit)? = null
) : BaseListAdapter<Backdrop>(context, backdrops) {

    /**
     * The id given to the constructor is the row layout, which bindHolder compares with the
     * middle-rect layout.
     */
    override fun getLayoutResId(): Int
        = id

    /**
     * Starts at 0, so the first backdrop shows as selected until a swatch is clicked.
     */
    internal var checkedPosition = 0

    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        val item = list[viewHolder.adapterPosition]
        val view = viewHolder.itemView
        // Rows whose layout has no item view get no colors and no click handler.
        if (view.findViewById<RoundGradientView>(R.id.item) != null) {
            view.findViewById<RoundGradientView>(R.id.item)
                .setColors(item.realStartColor(), item.realEndColor())
            if (position == checkedPosition) {
                LogHelper.logAndroid("${item.realStartColor()}:${Color.BLACK}")
                LogHelper.logAndroid("${view.id}:${R.layout.color_item_middle_rect}:${getLayoutResId()}")
                // With the middle-rect layout, a black or white start color gets one select icon
                // and any other color gets the white one. Other layouts keep the icon set in their
                // XML.
                when (item.realStartColor()) {
                    Color.BLACK, Color.WHITE -> {
                        if (getLayoutResId() == R.layout.color_item_middle_rect) {
                            view.findViewById<ImageView>(R.id.select)
                                .setImageResource(R.drawable.icon_color_middle_select)
                        }
                        view.findViewById<ImageView>(R.id.select).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        if (getLayoutResId() == R.layout.color_item_middle_rect) {
                            view.findViewById<ImageView>(R.id.select)
                                .setImageResource(R.drawable.icon_select_white)
                        }
                        view.findViewById<ImageView>(R.id.select).visibility =
                            View.VISIBLE
                    }
                }
            } else {
                view.findViewById<ImageView>(R.id.select).visibility = View.GONE
            }
            view.findViewById<RoundGradientView>(R.id.item).setOnClickListener {
                checkedPosition = viewHolder.adapterPosition
                action?.invoke(viewHolder.adapterPosition)
                // Rebinding every row lets the previously checked row hide its icon.
                this.notifyDataSetChanged()
            }
        }
    }
}
