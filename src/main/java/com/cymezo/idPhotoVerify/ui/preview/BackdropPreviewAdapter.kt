package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseView
import com.cymezo.idPhotoVerify.ui.order.CenteredOrderAdapter
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PhotoComposer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.preview_image_item.view.*
import java.util.concurrent.ConcurrentHashMap

class BackdropPreviewAdapter(
    context: Context, private val backdrops: List<Backdrop>,
    private val view: BaseView
) : CenteredOrderAdapter<Backdrop>(context, backdrops) {
    // Keyed by data index, which is the adapter position minus one. Only composeSpec fills it, so
    // items show no image until composition finishes.
    // Concurrent, as composeSpec fills it on a worker thread while rows bind on the main thread.
    private val bitmapCache = ConcurrentHashMap<Int, Bitmap>()

    override fun getLayoutResId() = R.layout.preview_image_item

    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        // Position 0 maps to key -1, which is never stored, so that item gets a null bitmap.
        viewHolder.itemView.image.setImageBitmap(bitmapCache[getDataPosition(position)])
    }

    fun composeSpec(spec: Spec, action: () -> Unit) {
        view.disposables.add(
            Observable.fromCallable {
                // Clearing first drops bitmaps composed for an earlier spec, so no stale entries
                // survive a new composition.
                bitmapCache.clear()
                backdrops.forEachIndexed { index, backdrop ->
                    bitmapCache[index] = PhotoComposer.composeBackdrop(
                        null,
                        backdrop,
                        context,
                        spec
                    )
                }
            }
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { view.showMessage("图片合成中") }
                .doOnTerminate { view.hideProgress() }
                .subscribe({
                    LogHelper.instance.logAndroid(bitmapCache.toString())
                    // Rebinding only after the whole cache is filled lets every holder pick up its
                    // bitmap. action runs only on success; errors just print the stack trace.
                    notifyDataSetChanged()
                    action()
                }, { it.printStackTrace() })
        )
    }

    // The first adapter position is not backed by a data item
    private fun getDataPosition(position: Int): Int {
        return position - 1
    }
}
