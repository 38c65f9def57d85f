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
        list[position].let { item ->
            viewHolder.itemView.apply {
                findViewById<TextView>(R.id.name).text = item.photoParams.specName
                val lengthMin = item.pxString
                val lengthMax = item.mmString
                val sizeInfo = item.fileSizeString
                // The two-tab separated text shows pixel size, millimetre size and file size. Here
                // lengthMin holds the px text and lengthMax holds the mm text.
                findViewById<TextView>(R.id.extras).text =  "$lengthMin\t\t$lengthMax\t\t$sizeInfo"
            }
        }
    }
}
