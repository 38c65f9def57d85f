/*
 * Fills each search-spec row with the spec name from photoParams and a single extras line. That
 * line joins the pixel, millimetre and file-size strings, which Spec supplies already formatted.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

/**
 * Spec List Adapter
 */
class SpecListAdapter(
        context: Context,
        specs: List<Spec>
) : BaseListAdapter<Spec>(context, specs) {

    //列表单行的 LayoutRes
    override fun getLayoutResId(): Int = R.layout.item_search_specs

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        // No formatting or null handling happens here; whatever strings Spec returns are shown as
        // they are.
        list[position].let { item ->
            viewHolder.itemView.apply {
                findViewById<TextView>(R.id.name).text = item.photoParams.specName
                val pxText = item.pxString
                val mmText = item.mmString
                val sizeInfo = item.fileSizeString
                // The two-tab separated text shows pixel size, millimetre size and file size.
                findViewById<TextView>(R.id.extras).text =  "$pxText\t\t$mmText\t\t$sizeInfo"
            }
        }
    }
}
