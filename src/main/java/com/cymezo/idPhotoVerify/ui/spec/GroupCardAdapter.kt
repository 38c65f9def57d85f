/*
 * Binds GroupResult items into group cards whose look depends on whether the row is the selected
 * one and on the configured app type. selectedPosition is compared to the bound index on every
 * bind. Nothing in this adapter refreshes rows when selectedPosition changes, so a new value shows
 * only on rows bound after it is set. The card image comes from the item's URL when one is
 * present. Otherwise it falls back to bundled icons chosen by matching text in the group name.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter.ItemViewHolder
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import io.reactivex.disposables.CompositeDisposable

class GroupCardAdapter(context: Context, groupResults: MutableList<GroupResult>) : BaseListAdapter<GroupResult>(context, groupResults) {
    private val layoutId = R.layout.item_group_spec

    /**
     * Starts at 0, so the first card is drawn as selected until the caller sets another index.
     */
    var selectedPosition = 0

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("ResourceAsColor")
    override fun bindHolder(viewHolder: ItemViewHolder, i: Int) {
        val item = list[i]
        viewHolder.itemView.findViewById<TextView>(R.id.group_name).text = item.group_name
        // Each selection branch sets the same properties that the opposite branch sets, so a
        // recycled view keeps no styling from the item it showed before.
        if (selectedPosition == i) {
            // The app type is read again on every bind. An app type containing PRODUCTION_DOCUMENT
            // marks selection through text colour, bold weight and the arrow. Every other type
            // marks it only through the root background.
            if (AppConfig.getInstance().getAppType().contains("PRODUCTION_DOCUMENT")) {
                viewHolder.itemView.findViewById<TextView>(R.id.group_name)
                    .setTextColor(context.getColor(R.color.Text_1))
                viewHolder.itemView.findViewById<TextView>(R.id.group_name)
                    .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                viewHolder.itemView.findViewById<ImageView>(R.id.arrowimg).visibility = View.VISIBLE
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.root)
                    .setBackgroundResource(R.drawable.icon_group_selected)
            }
        } else {
            if (AppConfig.getInstance().getAppType().contains("PRODUCTION_DOCUMENT")) {
                viewHolder.itemView.findViewById<TextView>(R.id.group_name)
                    .setTextColor(context.getColor(R.color.Text_3))
                viewHolder.itemView.findViewById<TextView>(R.id.group_name)
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                viewHolder.itemView.findViewById<ImageView>(R.id.arrowimg).visibility = View.GONE
            } else {

                // Unselected rows replace the selected drawable with plain white instead of
                // clearing it, so this undoes what the selected branch set.
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.root)
                    .setBackgroundColor(Color.WHITE)
            }
        }

        // Both null and "" count as having no URL and go to the name-based fallback.
        if (!item.group_pic_url.isNullOrEmpty()){
            viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.GONE

            // Every bind builds a new CompositeDisposable for the load. The !! holds because the
            // check above has already ruled out null.
            ImageLoadRequest(CompositeDisposable()).withUrl(item.group_pic_url!!)
                .into(viewHolder.itemView.findViewById(R.id.group_img))
        }else{

            // Without a URL, only names containing 形象照 or 结婚照 get a bundled icon and the img_new
            // marker. Other names get neither, also on a recycled row.
            if (item.group_name.contains("形象照")){
                viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.group_img).setImageResource(R.drawable.icon_total_figure)
            }else if (item.group_name.contains("结婚照")){
                viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.group_img).setImageResource(R.drawable.icon_total_marry)

            }else{
                viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.GONE
                viewHolder.itemView.findViewById<ImageView>(R.id.group_img).setImageDrawable(null)
            }

        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }
}
