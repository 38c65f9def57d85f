package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

/**
 * Spec List Adapter
 */
class SpecParamsAdapter(
        context: Context,
        specs: List<SpecInfo>
) : BaseListAdapter<SpecInfo>(context, specs) {

    //列表单行的 LayoutRes
    override fun getLayoutResId(): Int = R.layout.item_specs_t

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        list[position].let { item ->
            viewHolder.itemView.apply {
                findViewById<TextView>(R.id.name).text = item.specName
                val pxText = getPxSizeText(item)
                val mmText = getMmSizeText(item)
                val sizeInfo = getFileSizeText(item)
                findViewById<TextView>(R.id.extras).text =  "$pxText\t\t$mmText\t\t$sizeInfo"
            }
        }
    }

    /**
     * 将 PhotoParams 中的文件大小字符串信息拼接成可读字符串
     *
     * 当未返回 fileSize 时直接返回空字符串
     *      fileSize 长度为 2 ，其中下标 0 为最小值，下标 1 为最大值
     *
     * @param item SpecInfo
     * @return String
     */
    fun getFileSizeText(item: SpecInfo): String {
        // Each bound is left out on its own. For example, a max of 102400 bytes with no min gives
        // "不大于 100 KB".
        val max = getMaxSizeKb(item)
        val min = getMinSizeKb(item)
        return if (max == null && min == null) {
            ""
        } else {
            if (max == null) {
                "不小于 $min KB"
            } else if (min == null) {
                "不大于 $max KB"
            } else {
                "$min ～ $max KB"
            }
        }
    }


    /**
     * 将 SpecInfo 中的尺寸大小信息转变为可读的 mm 单位的字符串
     *
     * @param item SpecInfo
     * @return String
     */
    fun getMmSizeText(item: SpecInfo): String {
        // A null mmSize prints "null × null mm" instead of failing. A list shorter than two
        // throws.
        return "${item.mmSize?.get(0)} × ${item.mmSize?.get(1)} mm"
    }


    /**
     * 将 SpecInfo 中的尺寸大小信息转变为可读的 px 单位的字符串
     *
     * @param item SpecInfo
     * @return String
     */
    fun getPxSizeText(item: SpecInfo): String {
        // A null pxSize prints "null × null px". The list needs at least two entries.
        return "${item.pxSize?.get(0)} × ${item.pxSize?.get(1)} px"
    }

    /**
     * 从 SpecInfo 中的 fileSize 信息中获取最大值，单位为 KB
     *
     * @param item SpecInfo
     * @return Int?
     */
    private fun getMaxSizeKb (item: SpecInfo): Int? {
       // fileSize holds byte counts as decimal strings. A non-empty list must have two entries,
       // since index 1 is read. Integer division truncates, so 1500 gives 1 KB.
       return if (item.fileSize != null  && item.fileSize!!.isNotEmpty() && !item.fileSize?.get(1).isNullOrEmpty()) {
            (item.fileSize?.get(1)?.toInt())?.div(1024)
        } else {
            null
        }
    }

    /**
     * 从 SpecInfo 中的 fileSize 信息中获取最小值，单位为 KB
     *
     * @param item SpecInfo
     * @return Int?
     */
    private fun getMinSizeKb (item: SpecInfo): Int? {
        // Index 0 is the minimum, so 2048 gives 2 KB. A non-numeric string throws
        // NumberFormatException.
        return if (item.fileSize != null  && item.fileSize!!.isNotEmpty() && !item.fileSize?.get(0).isNullOrEmpty()) {
            (item.fileSize?.get(0)?.toInt())?.div(1024)
        } else {
            null
        }
    }
}
