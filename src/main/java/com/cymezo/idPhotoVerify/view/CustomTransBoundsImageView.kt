package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * Camera cover holding a guide layout: dims the preview except for a clear centred window with the
 * photo's aspect ratio, turned by the phone's angle (0, 90, 180 or 270).
 */
class CustomTransBoundsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var boundsWidth = 0f
    private var boundsHeight = 0f
    private var angle = 0f
    private val cover = WindowMask(this)

    init {
        setWillNotDraw(false)
    }

    fun initView(@LayoutRes layout: Int) {
        removeAllViews()
        View.inflate(context, layout, this)
    }

    fun set(width: Number, height: Number, angle: Float) {
        boundsWidth = width.toFloat()
        boundsHeight = height.toFloat()
        this.angle = angle
        // The guide turns with the phone.
        for (i in 0 until childCount) {
            getChildAt(i).rotation = angle
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (boundsWidth <= 0 || boundsHeight <= 0 || width == 0 || height == 0) return
        // Held sideways, the photo's width runs along the screen's height.
        val sideways = angle.toInt() % 180 != 0
        cover.place(if (sideways) boundsHeight else boundsWidth, if (sideways) boundsWidth else boundsHeight)
        cover.draw(canvas)
    }
}
