/*
 * RecyclerView adapter base in which subclasses supply one item layout and bindHolder, and every
 * row uses the plain ItemViewHolder. Each bind sets a row click that reports the row's position to
 * the listener, if one is set.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<V>(
    val context: Context,
    var list: List<V>
) : RecyclerView.Adapter<BaseListAdapter.ItemViewHolder>() {

    protected var positionListener: ((position: Int) -> Unit)? = null

    override fun getItemCount() = list.size

    abstract fun getLayoutResId(): Int

    /**
     * Only the reference changes; the caller must notify the adapter for rows to redraw.
     */
    fun setData(list: List<V>) {
        this.list = list
    }

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        this.positionListener = listener
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        // The position is captured at bind time, while the listener is read at click time, so a
        // listener set later still fires.
        viewHolder.itemView.setOnClickListener {
            positionListener?.invoke(position)
        }
        bindHolder(viewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater
            .from(context).inflate(getLayoutResId(), viewGroup, false)
        return ItemViewHolder(view)
    }

    abstract fun bindHolder(viewHolder: ItemViewHolder, position: Int)
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
