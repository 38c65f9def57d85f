/*
 * Lists search-result specs as the spec name, three tabs and the pixel string. It tints the first
 * place the current keyword occurs in that text and tracks one selected row. Tapping a row's title
 * redraws the old and new selected rows, then reports the position to the listener. setKeyword
 * only stores the keyword, so rows pick it up the next time they are bound.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

/**
 * Spec Search Adapter
 */
class SpecSearchAdapter(context: Context, list: List<Spec>)
    : BaseListAdapter<Spec>(context, list) {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var listener: OnItemClickListener? = null

    /**
     * Null means no row is selected.
     */
    private var selectedPosition: Int? = null

    private var keyword: String = ""

    fun setKeyword(key: String) {
        keyword = key
    }

    override fun getLayoutResId(): Int = R.layout.item_spec_search

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {

        viewHolder.itemView.apply {



            var source = list[position].photoParams.specName+"\t\t\t"+list[position].pxString

            if(keyword.isNotEmpty()){

                var style = SpannableStringBuilder(source);
                // The search runs over the combined text, so a match can fall in the pixel part.
                // Only the first match is tinted. For example, in "Visa" plus three tabs, the
                // keyword "is" starts at 1 and the span covers 1 up to 3, exclusive.
                val start = source.indexOf(keyword);
                if(start != -1){
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#6444EB")), start, start+keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                }
                findViewById<TextView>(R.id.title).text = style
            }else{
                findViewById<TextView>(R.id.title).text = source
            }

            findViewById<TextView>(R.id.title).setOnClickListener({
                // The position is captured at bind time. The previous row is refreshed before the
                // new one is stored and refreshed.
                if(selectedPosition != null) notifyItemChanged(selectedPosition!!)
                selectedPosition = position
                notifyItemChanged(selectedPosition!!)

                listener?.onItemClick(position)
            })
        }
    }

    /**
     * Only resets the stored selection; no row is redrawn here.
     */
    fun clearSelection() = { selectedPosition = null }()

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    fun withListener(listener: OnItemClickListener): SpecSearchAdapter {
        this.listener = listener
        return this
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onRetrySpec()
    }
}
