package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R

/**
 * The picked pictures, each with a delete button, followed by an "add" cell while fewer than
 * MAX_COUNT are picked. The list is the screen's own; it changes it and calls notifyDataSetChanged.
 */
class FeedbackImageAdapter(private val context: Context, private val bitmaps: MutableList<Bitmap>) :
    RecyclerView.Adapter<FeedbackImageAdapter.ImageHolder>() {

    private var onAddClick: (() -> Unit)? = null
    private var onDeleteClick: ((position: Int) -> Unit)? = null

    fun setOnAddClickListener(listener: () -> Unit) {
        onAddClick = listener
    }

    /**
     * The listener gets the position in the list of pictures.
     */
    fun setOnDeleteClickListener(listener: (position: Int) -> Unit) {
        onDeleteClick = listener
    }

    override fun getItemCount(): Int = if (bitmaps.size < MAX_COUNT) bitmaps.size + 1 else bitmaps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback_image, parent, false))
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val image = holder.itemView.findViewById<ImageView>(R.id.image)
        val delete = holder.itemView.findViewById<ImageView>(R.id.delete)
        if (position < bitmaps.size) {
            image.setImageBitmap(bitmaps[position])
            image.setOnClickListener(null)
            delete.visibility = View.VISIBLE
            delete.setOnClickListener { onDeleteClick?.invoke(holder.adapterPosition) }
        } else {
            image.setImageResource(R.drawable.icon_feedback_add)
            image.setOnClickListener { onAddClick?.invoke() }
            delete.visibility = View.GONE
            delete.setOnClickListener(null)
        }
    }

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val MAX_COUNT = 4
    }
}
