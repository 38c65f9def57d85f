/*
 * Binds a list of ads into image rows for a scrolling list, and wraps positions so that a list of
 * two or more ads scrolls without end. Each bind loads the ad's image from its URL, or uses a
 * bundled banner drawable when the ad has no URL. It also sets a click listener that passes the
 * ad's jump URL to the callback given to setItemClickListener and reports the click to the Sensors
 * Data tracker.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.reactivex.disposables.CompositeDisposable

class AdAdapter constructor(context: Context, private val ads: List<Ad>) : BaseListAdapter<Ad>(context, ads) {
    /**
     * AdClickListener reads this at click time, so setting it after rows are bound still takes
     * effect; while it is null, a click is only tracked.
     */
    private var itemClickListener: ((jumpurl: String) -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.item_ad

    private val disposables = CompositeDisposable()

    // With more than one ad the list loops endlessly
    override fun getItemCount() = if (ads.size < 2) ads.size else Int.MAX_VALUE

    fun setItemClickListener(itemClick: (jumpurl: String) -> Unit) {
        this.itemClickListener = itemClick
    }

    override fun bindHolder(viewHolder: ItemViewHolder, position: Int) {
        // Positions can run up to Int.MAX_VALUE, so they wrap onto the list: with 3 ads, position
        // 7 shows ads[1]. An empty list reports zero items, so this modulo never sees a zero size.
        val actualPosition = position % ads.size
        val ad = ads[actualPosition]

        val root = viewHolder.itemView
        val image = root.findViewById<ImageView>(R.id.image)
        val placeholder = context.resources.getDrawable(R.drawable.corner_background_color, null)
        val banner = context.resources.getDrawable(R.drawable.banner, null)

        if (ad.imgUrl == null) {
            image.setImageDrawable(banner)
        } else {
            ImageLoadRequest(disposables).withUrl(ad.imgUrl).withPlaceholder(placeholder).into(image)

        }
        // Only an ad with a jump URL gets a click listener; a recycled row drops the one it had.
        image.setOnClickListener(ad.jumpUrl?.let { AdClickListener(it, this, image) })
    }

    private class AdClickListener constructor(
        private val jumpUrl: String,
        private val adapter: AdAdapter,
        private val imageView: ImageView
    ) : View.OnClickListener {

        @SensorsDataInstrumented
        override fun onClick(v: View) {
            adapter.itemClickListener?.invoke(jumpUrl)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }
}
