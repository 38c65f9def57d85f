/*
 * Shows category names as a single-choice list, with the selected name in the accent color and the
 * others in Text_3. Every tap, even on the current choice, moves the highlight, redraws all rows
 * and passes the position to action.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Context
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.getColorCompat
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.item_cloth_category.view.*

class ClothCategoryAdapter(context: Context, list: List<String>) :
        BaseListAdapter<String>(context, list) {

    var action: ((position: Int) -> Unit)? = null
    // Starts at 0, so the first category is highlighted before any tap.
    private var selectedPosition = 0

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        viewHolder.itemView.name.text = list[position]
        if (selectedPosition == position) {
            viewHolder.itemView.name.setTextColor(context.getColorCompat(R.color.colorAccent))
        } else {
            viewHolder.itemView.name.setTextColor(context.getColorCompat(R.color.Text_3))
        }

        viewHolder.itemView.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
            action?.invoke(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun getLayoutResId(): Int = R.layout.item_cloth_category
}
