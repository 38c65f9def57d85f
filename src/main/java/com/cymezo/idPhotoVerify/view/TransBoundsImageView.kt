package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Camera cover: dims the preview except for a clear centred window with the photo's aspect ratio.
 */
class TransBoundsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var boundsWidth = 0
    private var boundsHeight = 0
    private val cover = WindowMask(this)

    /**
     * The window takes the width:height ratio, e.g. 295 x 413 px.
     */
    fun set(width: Int, height: Int) {
        boundsWidth = width
        boundsHeight = height
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (boundsWidth <= 0 || boundsHeight <= 0 || width == 0 || height == 0) return
        cover.place(boundsWidth.toFloat(), boundsHeight.toFloat())
        cover.draw(canvas)
    }
}
