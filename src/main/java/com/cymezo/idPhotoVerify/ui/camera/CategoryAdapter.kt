/*
 * Shows BackResult groups as a single-selection list, one group_name per row. The selected row
 * gets Text_1 and a visible line, and the others get Text_3 with the line hidden. A click moves
 * the selection, redraws every row and reports the new position through action.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BackResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.getColorCompat

class CategoryAdapter(context: Context,
                      list: List<BackResult>)
  : BaseListAdapter<BackResult>(context, list) {

  /**
   * Starts at 0, so the first row is highlighted before any click.
   */
  private var selectedPosition = 0

  override fun bindHolder(holder: ItemViewHolder, position: Int) {
    val name = holder.itemView.findViewById<TextView>(R.id.name)!!
    name.text = list[position].group_name

    if (selectedPosition == position) {
      name.setTextColor(context.getColorCompat(R.color.Text_1))
      holder.itemView.findViewById<View>(R.id.line)!!.visibility = View.VISIBLE
    } else {
      name.setTextColor(context.getColorCompat(R.color.Text_3))
      holder.itemView.findViewById<View>(R.id.line)!!.visibility = View.GONE
    }
    // line1 is hidden on the last item only; a recycled row shows it again.
    if (position == itemCount - 1) {
      holder.itemView.findViewById<View>(R.id.line1)!!.visibility = View.GONE
    } else {
      holder.itemView.findViewById<View>(R.id.line1)!!.visibility = View.VISIBLE
    }

    holder.itemView.setOnClickListener {
      // Uses the position captured at bind time; notifyDataSetChanged rebinds all rows, which
      // clears the previous row's highlight.
      selectedPosition = position
      notifyDataSetChanged()
      action?.invoke(position)
    }
  }

  override fun getLayoutResId() = R.layout.item_gesture_category

  /**
   * Called after the redraw is requested, with the clicked position; null means clicks only change
   * the highlight.
   */
  var action: ((Int) -> Unit)? = null
}
