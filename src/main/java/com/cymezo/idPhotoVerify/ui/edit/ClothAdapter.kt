/*
 * Shows each Cloth in a ClothView as a single-choice list, loading its image into the shared
 * disposables. Tapping an unselected item stores its position, redraws all rows so only that row
 * is checked, then passes the Cloth to onSelectListener.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Context
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Cloth
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.view.ClothView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.item_cloth.view.*

class ClothAdapter(context: Context, list: List<Cloth>, val disposables: CompositeDisposable) :
        BaseListAdapter<Cloth>(context, list) {

    // -1 means nothing is selected; clearSelection sets it back to this.
    private var selectedPosition = -1

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        val cloth = list[position]
        viewHolder.itemView.clothView.let { it: ClothView ->
            it.clear()
            it.setText(cloth.clothesKey)
            it.load(cloth.url, disposables)
            if (selectedPosition == position) {
                it.check()
            } else {
                it.uncheck()
            }
            it.setOnClickListener { view ->
                if (selectedPosition == position) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return@setOnClickListener
                }
                selectedPosition = position
                // Every row is rebound, so the row that was checked before becomes unchecked.
                notifyDataSetChanged()
                onSelectListener?.invoke(cloth)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

    var onSelectListener: ((Cloth) -> Unit)? = null

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    override fun getLayoutResId(): Int = R.layout.item_cloth
}
