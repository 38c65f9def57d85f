/*
 * Shows a list of Faq entries in rows inflated from item_faq, with each row's text view holding
 * only that entry's question. getLayoutResId supplies the layout and bindHolder fills each
 * position, overriding hooks of BaseListAdapter.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

class FaqAdapter(context: Context, specs: List<Faq>)
    : BaseListAdapter<Faq>(context, specs) {

    private val layoutResId = R.layout.item_faq

    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.text).text = list[position].question
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

}
