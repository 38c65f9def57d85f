/*
 * Binds each FigureResult to one row of the item_figure_specs layout, filling the specName view
 * with its name and the sizeText view with its pixel and millimetre strings.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder

internal class FigureSpecAdapter(context: Context, specs: List<FigureResult>) :
    BaseListAdapter<FigureResult>(context, specs) {
    private val layoutId = R.layout.item_figure_specs

    override fun bindHolder(viewHolder: ItemViewHolder, i: Int) {
        val result = list[i]

        viewHolder.itemView.findViewById<TextView>(R.id.specName).text = result.name

        // The two size strings share one TextView, and the two tabs keep them apart, e.g.
        // "295×413px\t\t25×35mm".
        val line = result.pxString + "\t\t" + result.mmString

        viewHolder.itemView.findViewById<TextView>(R.id.sizeText).text = line
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }
}
