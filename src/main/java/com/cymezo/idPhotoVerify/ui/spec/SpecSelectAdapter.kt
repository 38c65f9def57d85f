/*
 * Draws spec choices as selectable chips and passes taps to an OnSpecSelectListener. A row is
 * highlighted when it matches selectedParams, and binding a matching row writes its index into
 * selectedPosition. So selectedPosition stays -1 until a matching row is bound. After that it
 * holds the index of the matching row bound most recently. Clicks do not change selectedParams, so
 * the caller must set it and rebind rows for the highlight to move.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class SpecSelectAdapter(context: Context, specs: MutableList<SpecInfo>) :
    BaseListAdapter<SpecInfo>(context, specs) {
    private val layoutId = R.layout.item_specs_t_1
    var selectedPosition = -1
    var selectedParams: SpecInfo? = null
    private var listener: OnSpecSelectListener? = null

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        val params = this.list[position]
        // Names longer than four characters are cut to their first four, e.g. a six-character name
        // shows only its first four.
        viewHolder.itemView.findViewById<TextView>(R.id.name).text =
            if (params.specName.length > 4) params.specName.substring(
                0,
                4
            ) else params.specName

        // A row matches when it equals selectedParams or has the same specId. The specId 0 case is
        // listed on its own as well. When several rows share the selected specId, all of them are
        // highlighted and selectedPosition ends on the last one bound.
        if(this.selectedParams==params || ( this.selectedParams?.specId==0 && params.specId==0 )|| (this.selectedParams?.specId==params.specId)){
            this@SpecSelectAdapter.selectedPosition = position
            viewHolder.itemView.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.icon_spec_1_yes)
            viewHolder.itemView.findViewById<LinearLayout>(R.id.contain).setBackgroundResource(R.drawable.corner_blue_white_12)
            viewHolder.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#6444EB"))
        } else {
            // The unselected branch sets the same image, text colour and background as the
            // selected branch, so recycled rows lose any earlier highlight.
            viewHolder.itemView.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.icon_spec_1)
            viewHolder.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#A9A9BC"))
            viewHolder.itemView.findViewById<LinearLayout>(R.id.contain).setBackgroundResource(R.drawable.corner_gray_white_12)


        }

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Every tap is forwarded to the listener, including a tap on the row that is
                // already selected. This differs from GroupLineAdapter, which skips that case.
                if (null != listener) {
                    listener!!.onSpecSelected(params, position)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        })
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    fun setOnSpecSelectListener(listener: OnSpecSelectListener) {
        this.listener = listener
    }

    interface OnSpecSelectListener {
        fun onSpecSelected(selection: SpecInfo, position: Int)
    }

}
