/*
 * Shows group names as a row of tabs, marking the one at selectedGroupPosition with an underline
 * view. Taps on any other tab are passed to an OnGroupSelectListener. The adapter never changes
 * selectedGroupPosition itself. The listener's owner must update it and rebind rows, otherwise the
 * underline stays where it was.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class GroupLineAdapter(context: Context, specs: MutableList<GroupResult>) :
    BaseListAdapter<GroupResult>(context, specs) {
    /**
     * The index of the underlined tab. Its default of 0 means the first group is shown as
     * selected.
     */
    var selectedGroupPosition = 0
    private val layoutId = R.layout.item_group_spec_1

    private var listener: OnGroupSelectListener? = null

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceAsColor")
    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        val result = list[position]

        viewHolder.itemView.findViewById<TextView>(R.id.group_name).text = result.group_name

        if (selectedGroupPosition == position) {
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the underline's space in the layout, so tab heights stay the same
            // whichever tab is selected.
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.INVISIBLE
        }

        // The listener captures the position and item from bind time, so a click reports the
        // values that were bound to this row.
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // A tap on the tab that is already selected is recorded for analytics and then
                // stops, so the listener never sees a repeat selection.
                if (selectedGroupPosition == position) {

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return
                }

                // If no listener has been set, the tap is recorded for analytics only.
                if (null != listener) {
                    listener!!.onGroupSelected(result, position)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        })
    }

    /**
     * Only delegates to the base count and changes nothing.
     */
    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    fun setOnGroupSelectListener(listener: OnGroupSelectListener) {
        this.listener = listener
    }

    interface OnGroupSelectListener {
        fun onGroupSelected(result: GroupResult, position: Int)
    }
}
