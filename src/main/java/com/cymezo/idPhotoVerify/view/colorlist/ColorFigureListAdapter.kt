/*
 * Binds each background result to a row holding a thumbnail and a selection mark. Named thumbnails
 * are kept in the shared PhotoComposer.bitmapsByName map. A cache hit is shown at once, while a
 * miss loads the URL through the scheduler transformer, stores the scaled bitmap and lets
 * ImageLoadedConsumer read it back. A tap on a thumbnail moves checkedPosition, passes the
 * position to action and rebinds every row.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PhotoComposer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable

class ColorFigureListAdapter(context: Context, backdrops: List<BackgroundResult>,
                             val id: Int, val action: ((Int) -> Unit)? = null) : BaseListAdapter<BackgroundResult>(context, backdrops) {
    /**
     * Starts at 0, so the first row shows the mark before any tap.
     */
    internal var checkedPosition = 0

    override fun getLayoutResId() = id

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        val result = list[viewHolder.adapterPosition]
        val convertView = viewHolder.itemView
        when {
            result.name != null && PhotoComposer.bitmapsByName.containsKey(result.name) -> {
                convertView.findViewById<RoundRectImageView>(R.id.item1)
                        .setImageBitmap(PhotoComposer.bitmapsByName[result.name])
            }

            result.name != null -> {
                CompositeDisposable().add(Observable.fromCallable {
                    // The callable returns Unit, so the bitmap reaches the row only through this
                    // map entry.
                    PhotoComposer.bitmapsByName[result.name!!] = BitmapUtils.instance.scaleKeepAspect(100, 100, ImageLoadRequest.loadBitmap(result.url!!))
                }
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .subscribe(ImageLoadedConsumer(convertView, this, result, viewHolder), LoadErrorConsumer))
            }

            // no name to cache under: load the thumbnail directly, shown only while the row still
            // holds this item
            else -> {
                CompositeDisposable().add(Observable.fromCallable {
                    BitmapUtils.instance.scaleKeepAspect(100, 100, ImageLoadRequest.loadBitmap(result.url!!))
                }.compose(ErrorHandler.getSchedulerTransformer()).subscribe(Consumer<Bitmap> {
                    // After the item is removed, adapterPosition is -1, so getOrNull yields null
                    // and the image is left alone.
                    if (list.getOrNull(viewHolder.adapterPosition) === result)
                        convertView.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(it)
                }, FallbackErrorConsumer))
            }
        }

        // Both branches set visibility, so a recycled row does not keep a stale mark from its
        // previous item.
        if (viewHolder.adapterPosition == checkedPosition) {
            convertView.findViewById<ImageView>(R.id.select).visibility = View.VISIBLE
        } else {
            convertView.findViewById<ImageView>(R.id.select).visibility = View.GONE
        }
        convertView.findViewById<RoundRectImageView>(R.id.item1).setOnClickListener {
            checkedPosition = viewHolder.adapterPosition
            action?.invoke(viewHolder.adapterPosition)
            // Rebinds all rows so the old row drops its mark: with checkedPosition 0, tapping row
            // 3 hides row 0's mark and shows row 3's.
            notifyDataSetChanged()
        }
    }
}
