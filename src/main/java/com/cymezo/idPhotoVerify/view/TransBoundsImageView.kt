package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Camera cover: dims the preview except for a clear centred window with the photo's aspect ratio.
 */
class TransBoundsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var boundsWidth = 0
    private var boundsHeight = 0
    private val window = RectF()
    private val mask = Path()
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99000000") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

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
        // The largest window of that ratio inside 80% of the view, centred.
        val scale = Math.min(width * 0.8f / boundsWidth, height * 0.8f / boundsHeight)
        val w = boundsWidth * scale
        val h = boundsHeight * scale
        window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        mask.reset()
        mask.fillType = Path.FillType.EVEN_ODD
        mask.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        mask.addRect(window, Path.Direction.CW)
        canvas.drawPath(mask, maskPaint)
        canvas.drawRect(window, linePaint)
    }
}
