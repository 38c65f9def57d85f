/*
 * Shows Cloth items as rows with the clothesKey text and an image loaded by Glide, and tracks one
 * selected row. Tapping an unselected row stores its position and rebinds every row, so only that
 * row's image gets a 1dp padding on the top and sides. The tapped Cloth is then passed to
 * clickListener. clearSelection resets the adapter to having no selected row.
 */
package com.cymezo.documentPhoto.main

import android.content.Context
import com.bumptech.glide.Glide
import com.cymezo.documentPhoto.R
import com.cymezo.idPhotoVerify.model.http.Cloth
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.ScreenUtil
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.cloth_view_layout.view.*

class ClothAdapter constructor(
    context: Context,
    list: MutableList<Cloth>,
    val disposables: CompositeDisposable) :
    BaseListAdapter<Cloth>(context, list) {

    var clickListener: ((Cloth) -> Unit)? = null
    private val layoutRes = R.layout.cloth_view_layout

    override fun getLayoutResId(): Int {
        return layoutRes
    }
    // A value of -1 matches no position, so every row is bound with zero padding until a row is
    // tapped.
    private var selectedPosition = -1
    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        val cloth = list[position]
        viewHolder.itemView.run {
            name.text = cloth.clothesKey
            Glide.with(this@ClothAdapter.context)
                .asBitmap().load(cloth.url).placeholder(R.drawable.icon_cloth_placeholder)
                .error(R.drawable.icon_cloth_placeholder).into(image)
            if (selectedPosition == position) {
                image.setPadding(ScreenUtil.instance.dp(1), ScreenUtil.instance.dp(1), ScreenUtil.instance.dp(1), 0)
            }else {
                image.setPadding(0, 0, 0, 0)
            }

            setOnClickListener {
                // Tapping the row that is already selected returns early, so neither the rebind
                // nor clickListener runs again.
                if (selectedPosition == position) {
                    return@setOnClickListener
                }
                // The position is stored before notifyDataSetChanged, so the rebind pads the new
                // row and removes the padding from the old one.
                selectedPosition = position
                notifyDataSetChanged()
                clickListener?.invoke(cloth)
            }
        }
    }

    fun clearSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }
}
