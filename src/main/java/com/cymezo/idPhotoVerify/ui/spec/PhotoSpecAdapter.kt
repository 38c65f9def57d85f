/*
 * Lists photo specs, each with its name and a line of size details built from the SpecInfo arrays.
 * For the PRODUCTION_DOCUMENT app type the line holds only the pixel size and ".jpg". For other
 * app types it joins the pixel size, millimetre size and file-size range, separated by tabs. The
 * file-size range comes from the two private helpers, each of which turns one byte limit into
 * kilobytes or null.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder

internal class PhotoSpecAdapter(context: Context, specs: List<SpecInfo>) :
    BaseListAdapter<SpecInfo>(context, specs) {
    private val layoutId = R.layout.item_specs_t

    override fun bindHolder(viewHolder: ItemViewHolder, i: Int) {
        val params = list[i]
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = params.specName

        if (AppConfig.getInstance().getAppType().contains("PRODUCTION_DOCUMENT")){
            viewHolder.itemView.findViewById<TextView>(R.id.extras).text = pxSizeText(params) + "\t\t.jpg"

        }else{
            val str = pxSizeText(params) + "\t\t" + mmSizeText(params) + "\t\t" + fileSizeText(params)
            viewHolder.itemView.findViewById<TextView>(R.id.extras).text = str

        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * Reads the width from index 0 and the height from index 1, e.g. [295, 413] gives "295 × 413
     * px".
     */
    fun pxSizeText(item: SpecInfo): String {
        return item.pxSize?.get(0).toString() + " × " + item.pxSize?.get(1) + " px"
    }

    fun mmSizeText(item: SpecInfo): String {
        return item.mmSize?.get(0).toString() + " × " + item.mmSize?.get(1) + " mm"
    }

    /**
     * Picks the label from which limits exist. Neither gives "", only min gives a lower-bound
     * label, only max gives an upper-bound label, and both give a range, e.g. 10 and 40 give "10 ～
     * 40 KB".
     */
    fun fileSizeText(item: SpecInfo): String {
        val maxFileSize = this.maxFileSizeKb(item)
        val minFileSize = this.minFileSizeKb(item)
        return if ((maxFileSize == null) && (minFileSize == null)) {
            ""
        } else {
            if (maxFileSize == null) {
                "不小于 $minFileSize KB"
            } else {
                if (minFileSize == null) "不大于 $maxFileSize KB" else minFileSize.toString() + " ～ " + maxFileSize + " KB"
            }
        }
    }

    // fileSize holds the [min, max] limits in bytes
    private fun maxFileSizeKb(params: SpecInfo): Int? {
        return when {
                // Integer division drops the remainder, e.g. "20480" becomes 20 and "1500" becomes
                // 1. A string that is not a number makes toInt throw NumberFormatException.
                !params.fileSize.isNullOrEmpty() && !params.fileSize!![1].isNullOrEmpty() ->
                params.fileSize!![1]!!.toInt() / 1024
            else -> null
        }
    }

    private fun minFileSizeKb(params: SpecInfo): Int? {
        return when {
            // Returns null when the list is null or empty or when its first entry is null or
            // empty. Otherwise it converts bytes to whole kilobytes the same way as maxFileSizeKb.
            params.fileSize != null && params.fileSize!!.isNotEmpty() && !params.fileSize!![0].isNullOrEmpty() ->
                params.fileSize!![0]!!.toInt() / 1024
            else -> null
        }
    }
}
