/*
 * Binds each Folder to a list row that shows its name, its image count and a thumbnail of its
 * first image. Taps are passed to the one registered OnFolderSelectListener. Glide loads the
 * thumbnail by Uri on Android Q and later and by file path before that, and it bypasses the memory
 * cache.
 */
package com.cymezo.documentPhoto.main

import android.content.Context
import android.os.Build
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.documentPhoto.R
import com.cymezo.idPhotoVerify.model.http.Folder
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.view.colorlist.RoundRectImageView

internal class FolderAdapter(context: Context, folders: List<Folder>) : BaseListAdapter<Folder>(context, folders) {

    // 从 Android Q 起按 Uri 加载图片，之前按文件路径加载
    private val isAndroidQ: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    private var selectedIndex: Int = 0

    private var folderSelectListener: OnFolderSelectListener? = null

    override fun bindHolder(viewHolder: BaseListAdapter.ItemViewHolder, position: Int) {
        // list is asserted non-null, and position must lie within its bounds.
        val folder = list!![position]
        val images = folder.images

        with(viewHolder.itemView) {
            val tvFolderName = findViewById<TextView>(R.id.tvFolderName)
            tvFolderName.text = folder.name
            // Rows are recycled, so an empty or null image list must reset the count and clear the
            // image. Otherwise the thumbnail from the row's previous folder would stay visible.
            if (images == null || images.isEmpty()) {
                val tvFolderSize = findViewById<TextView>(R.id.tvFolderSize)
                tvFolderSize.text = "0"
                val ivImage = findViewById<RoundRectImageView>(R.id.ivImage)
                ivImage.setImageBitmap(null)
            } else {
                val tvFolderSize = findViewById<TextView>(R.id.tvFolderSize)
                tvFolderSize.text = images.size.toString()
                val builder = Glide.with(this@FolderAdapter.context).asBitmap()
                builder.load(if (isAndroidQ) {
                    images[0].uri
                } else {
                    images[0].path
                }).skipMemoryCache(true).into(findViewById<RoundRectImageView>(R.id.ivImage))
            }
            // The click redraws every row before it notifies the listener. If no listener is set,
            // only the redraw happens.
            setOnClickListener {
                notifyDataSetChanged()
                folderSelectListener?.onFolderSelected(folder)
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off selection callbacks.
     */
    fun setOnFolderSelectListener(listener: OnFolderSelectListener?) {
        folderSelectListener = listener
    }

    override fun getLayoutResId(): Int {
        return R.layout.item_adapter_folder
    }

    interface OnFolderSelectListener {
        fun onFolderSelected(folder: Folder)
    }

}
