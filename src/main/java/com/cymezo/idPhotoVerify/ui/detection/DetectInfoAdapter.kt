/*
 * Binds each SpecResult to one list row, showing its key as the title and its value as a colored
 * pass or fail label.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

class DetectInfoAdapter(context: Context, list: MutableList<SpecResult>) :
    BaseListAdapter<SpecResult>(context, list) {

    override fun getLayoutResId(): Int = R.layout.item_detection_info

    override fun bindHolder(viewHolder: ItemViewHolder, i: Int) {
        viewHolder.itemView.run {
            // The outer run makes the row view the receiver, so findViewById searches only that
            // row. The inner run exposes key and value of the item at position i.
            this@DetectInfoAdapter.list[i].run {
                findViewById<TextView>(R.id.title).text = key
                val isOK = value
                findViewById<TextView>(R.id.result).run {
                    text = if (isOK) "通过" else "不通过"
                    setTextColor(
                        this@DetectInfoAdapter.context.resources.getColor(
                            if (isOK) R.color.check_ok else R.color.check_fail
                        )
                    )
                }
            }
        }
    }

}
