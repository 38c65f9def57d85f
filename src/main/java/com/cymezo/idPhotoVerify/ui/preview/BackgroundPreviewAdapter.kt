/*
 * Builds and shows preview bitmaps for a list of BackgroundResult items. composeBackgrounds
 * renders every item into the shared cache inside Observable.fromCallable, then refreshes the rows
 * and runs the caller's callback. bindHolder only reads that cache. Each item takes the bitmap
 * PhotoComposer holds under the background's name, scales it to the size of PhotoComposer's
 * current bitmap, and passes it to buildBeautyPaper.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseView
import com.cymezo.idPhotoVerify.ui.order.CenteredOrderAdapter
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PhotoComposer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.preview_image_item.view.*
import java.util.concurrent.ConcurrentHashMap

class BackgroundPreviewAdapter(
    context: Context,
    private val backdrops: List<BackgroundResult>,
    private val view: BaseView
) : CenteredOrderAdapter<BackgroundResult>(
    context,
    backdrops
) {
    // Keyed by data index, which is the adapter position minus one. Only composeBackgrounds fills
    // it, so items stay empty until it finishes.
    // Concurrent, as composeBackgrounds fills it on a worker thread while rows bind on the main
    // thread.
    private val bitmapCache = ConcurrentHashMap<Int, Bitmap>()

    override fun getLayoutResId() = R.layout.preview_image_item

    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        viewHolder.itemView.image.setImageBitmap(bitmapCache[getDataPosition(position)])
    }

    fun composeBackgrounds(action: () -> Unit) {
        view.disposables.add(
            Observable.fromCallable {
                // Rows bound while a run is in progress show no image, because the cache is
                // emptied before it is refilled.
                bitmapCache.clear()
                backdrops.forEachIndexed { index, background ->
                    val width = PhotoComposer.getCurrentBitmap()?.width!!
                    // The !! here and on the name lookup throw if a bitmap is missing;
                    // fromCallable sends that to the error callback, which leaves the cache partly
                    // filled and never calls action.
                    val height = PhotoComposer.getCurrentBitmap()?.height!!
                    bitmapCache[index] = PhotoComposer.buildBeautyPaper(
                        BitmapUtils.instance.scaleNonUniform(
                            width,
                            height,
                            PhotoComposer.getBitmapsByName()[background.name]!!
                        )
                    )
                }
            }
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { view.showMessage("图片合成中") }
                .doOnTerminate { view.hideProgress() }
                .subscribe({
                    LogHelper.instance.logAndroid(bitmapCache.toString())
                    // Rebinds every row so each one picks up its newly built bitmap.
                    notifyDataSetChanged()
                    action()
                }, { it.printStackTrace() })
        )
    }

    // The first adapter position is not backed by a data item
    private fun getDataPosition(position: Int): Int {
        // For example, adapter position 1 reads cache index 0, while position 0 gives -1, which
        // has no entry and binds a null bitmap.
        return position - 1
    }
}
