package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.BackgroundResult

/**
 * Horizontal list of backdrop swatches, or of background pictures when figures are given.
 */
class ColorListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    /**
     * itemLayout is the row layout; action gets the tapped position. selected, when given, is the
     * position shown as chosen at first (otherwise 0).
     */
    fun setColors(backdrops: List<Backdrop>?, @LayoutRes itemLayout: Int, action: ((Int) -> Unit)?,
                  selected: Int? = null, figures: List<BackgroundResult>? = null) {
        adapter = if (figures != null) {
            ColorFigureListAdapter(context, figures, itemLayout, action).apply { selected?.let { checkedPosition = it } }
        } else {
            ColorListAdapter(context, backdrops ?: emptyList(), itemLayout, action).apply { selected?.let { checkedPosition = it } }
        }
    }

    fun setData(backdrops: List<Backdrop>?) {
        (adapter as? ColorListAdapter)?.let {
            it.setData(backdrops ?: emptyList())
            it.notifyDataSetChanged()
        }
    }

    fun selectFigure(position: Int) {
        (adapter as? ColorFigureListAdapter)?.let {
            it.checkedPosition = position
            it.notifyDataSetChanged()
        }
    }
}
