/*
 * Shows a list of photo specs, each row giving the spec name and its pixel size followed by
 * ".jpg", and can add one footer row after them. The footer is told apart by view type.
 * getItemViewType marks the position equal to specs.size as type 0, and onCreateViewHolder
 * inflates a separate footer layout for it. onBindViewHolder binds both types itself, which leaves
 * bindHolder empty. A click on a spec row passes its position to the item callback, and a click on
 * the footer runs the footer action. Both kinds of click are reported to the Sensors Data tracker.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.reactivex.disposables.CompositeDisposable

class DocumentSpecAdapter constructor(
    context: Context,
    private val specs: List<Spec>,
    private val showHeader: Boolean = false,
    private val showFooter: Boolean = false
) : BaseListAdapter<Spec>(context, specs) {
    override fun getLayoutResId() = R.layout.item_spec_docu

    private val disposables = CompositeDisposable()

    private var itemClickListener: ((position: Int) -> Unit)? = null
    private var footerAction: (() -> Unit)? = null

    override fun getItemCount(): Int {
        // The extra slot is the footer: with 3 specs and showFooter set, positions 0 to 2 are
        // specs and position 3 is the footer. Without showFooter, position never reaches
        // specs.size, so type 0 never occurs.
        return if (showFooter) specs.size + 1 else specs.size
    }

    // View type 0 is the footer after the last spec, 1 a spec item
    override fun getItemViewType(position: Int): Int = if (position == specs.size) 0 else 1

    fun setItemClickListener(itemClick: (position: Int) -> Unit) {
        this.itemClickListener = itemClick
    }

    fun setFooterAction(action: () -> Unit) {
        footerAction = action
    }

    /**
     * Left empty because the onBindViewHolder override below does all the binding and never calls
     * this.
     */
    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {}

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val root = viewHolder.itemView

        when (getItemViewType(position)) {
            0 -> {
                // The footer has no data to bind, only a click that runs footerAction if one has
                // been set.
                root.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        footerAction?.invoke()
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })
            }

            1 -> {
                // position ranges from [0, size)
                root.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        itemClickListener?.invoke(position)
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })

                val spec = specs[position]

                val name = root.findViewById<TextView>(R.id.name)
                name.text = spec.photoParams.specName


                val size = root.findViewById<TextView>(R.id.size)
                // Tab characters separate the pixel text from the extension inside the same
                // TextView.
                val content = spec.pxString + "\t\t.jpg"
                size.text = content
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.main_spec_footer, viewGroup, false)
            ItemViewHolder(view)
        } else {
            // Spec rows use the base adapter's view holder.
            super.onCreateViewHolder(viewGroup, viewType)
        }
    }
}
