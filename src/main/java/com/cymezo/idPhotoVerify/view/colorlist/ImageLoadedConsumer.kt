/*
 * Success handler for a named thumbnail load. The Unit it receives carries nothing, so it reads
 * the bitmap stored under the result's name in PhotoComposer.bitmapsByName and sets it on the
 * item1 view of its row.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.PhotoComposer
import io.reactivex.functions.Consumer

internal class ImageLoadedConsumer(private val itemView: View, private val adapter: ColorFigureListAdapter,
                          private val result: BackgroundResult,
                          private val viewHolder: BaseListAdapter.ItemViewHolder) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        itemView.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(PhotoComposer.bitmapsByName[result.name])
    }
}
