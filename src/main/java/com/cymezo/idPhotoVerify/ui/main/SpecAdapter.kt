/*
 * Binds a list of Spec items into item_spec rows and, when showFooter is set, adds one footer row
 * after them. Spec rows show the name, the pixel string and an optional icon, while the footer row
 * comes from main_spec_footer. All icon loads share one CompositeDisposable. Click callbacks are
 * stored through the setters and read only when a click happens, so they can be set before or
 * after rows are bound.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import io.reactivex.disposables.CompositeDisposable

class SpecAdapter(context: Context, specs: List<Spec>, private val hideIcons: Boolean = false,
                  private val showFooter: Boolean = false) : BaseListAdapter<Spec>(context, specs) {
    private var specs: List<Spec> = specs
    private var itemClick: ((Int) -> Unit)? = null
    private var footerClickAction: (() -> Unit)? = null
    /**
     * With the footer, 3 specs give 4 rows: positions 0–2 are specs and position 3 is the footer.
     */
    override fun getItemCount(): Int = if (showFooter) specs.size + 1 else specs.size
    // View type 0 is the footer placed right after the last spec.
    override fun getItemViewType(position: Int): Int = if (position == specs.size) 0 else 1
    override fun getLayoutResId(): Int = R.layout.item_spec
    /**
     * Every ImageLoadRequest this adapter starts is given this one container.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    fun setItemClick(action: (Int) -> Unit) {
        itemClick = action
    }

    fun setFooterClickAction(action: () -> Unit) {
        footerClickAction = action
    }

    /**
     * Left empty because onBindViewHolder is overridden below and does all the binding itself.
     */
    override fun bindHolder(holder: ItemViewHolder, position: Int) {

    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = holder.itemView
        when (getItemViewType(position)) {
            1 -> {
                // The listener keeps the bound position, and itemClick is read at click time, so
                // the click does nothing while it is null.
                item.setOnClickListener { itemClick?.invoke(position) }
                val spec = specs[position]
                item.findViewById<TextView>(R.id.name).text = spec.photoParams.specName
                item.findViewById<TextView>(R.id.size).text = spec.pxString
                if (spec.photoParams.iconUrl != null && !hideIcons) {
                    ImageLoadRequest(disposables)
                            .withUrl(spec.photoParams.iconUrl!!)
                            .into(item.findViewById<ImageView>(R.id.icon))
                } else {
                    // Clears the icon so that a recycled row does not keep the image of an earlier
                    // spec.
                    item.findViewById<ImageView>(R.id.icon).setImageDrawable(null)
                }
            }
            0 -> item.setOnClickListener {
                footerClickAction?.invoke()
            }
        }

    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        val viewHolder: ItemViewHolder

        if (viewType == 0) {
            // The view is inflated against the parent for layout params but not attached, because
            // the list attaches it.
            val view = LayoutInflater.from(context).inflate(R.layout.main_spec_footer, viewGroup, false)
            viewHolder = ItemViewHolder(view)
        } else {
            // Spec rows use the base adapter's holder creation.
            viewHolder = super.onCreateViewHolder(viewGroup, viewType)
        }
        return viewHolder
    }

}
