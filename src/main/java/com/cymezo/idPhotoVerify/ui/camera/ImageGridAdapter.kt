/*
 * Binds ImageResult items to GestureView cells and passes the shared CompositeDisposable to each
 * image load. Only one cell is selected at a time: it is checked and the rest are unchecked. A
 * click on a different cell redraws every cell and reports its item.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.text.TextUtils
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.ImageResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.view.GestureView
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.item_gesture.view.*

class ImageGridAdapter(context: Context,
                       list: List<ImageResult>,
                       val disposables: CompositeDisposable)
  : BaseListAdapter<ImageResult>(context, list) {

    // -1 matches no row, so no cell is checked until a click or setSelectedPosition.
    private var selectedPosition = -1

    override fun bindHolder(holder: ItemViewHolder, position: Int) {
      val imageResult = list[position]

      val gestureView = holder.itemView.clothView as GestureView

      // Cleared first because rows are recycled, and an item with a null or empty model_url skips
      // the load below.
      gestureView.clear()

      imageResult.model_url?.let { url ->
        if (!TextUtils.isEmpty(url)) {
          gestureView.load(url, disposables)
        }
      }

      if (selectedPosition == position) {
        gestureView.check()
      } else {
        gestureView.uncheck()
      }

      gestureView.setOnClickListener {
        // A click on the already selected cell neither redraws nor calls selectionListener again.
        if (selectedPosition != position) {
          selectedPosition = position
          notifyDataSetChanged()
          selectionListener?.invoke(imageResult)
        }
      }
    }

    override fun getLayoutResId() = R.layout.item_gesture

    var selectionListener: ((ImageResult) -> Unit)? = null

    // Selects a row from code without calling selectionListener.
    fun setSelectedPosition(position: Int) {
      selectedPosition = position
      notifyDataSetChanged()
    }
}
