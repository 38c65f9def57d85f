package com.cymezo.idPhotoVerify.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * The cover of the camera and crop views: dims the view except for a centred window, the largest of
 * a given aspect ratio inside 80% of the view, and frames the window in white.
 */
internal class WindowMask(private val view: View) {

    /** The window in view coordinates; empty until place() is called. */
    val window = RectF()
    private val mask = Path()
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99000000") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * view.resources.displayMetrics.density
    }

    /**
     * Places the window of the ratio ratioWidth:ratioHeight in the view's current size.
     */
    fun place(ratioWidth: Float, ratioHeight: Float) {
        val scale = Math.min(view.width * 0.8f / ratioWidth, view.height * 0.8f / ratioHeight)
        val w = ratioWidth * scale
        val h = ratioHeight * scale
        window.set((view.width - w) / 2, (view.height - h) / 2, (view.width + w) / 2, (view.height + h) / 2)
    }

    fun draw(canvas: Canvas) {
        mask.reset()
        mask.fillType = Path.FillType.EVEN_ODD
        mask.addRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), Path.Direction.CW)
        mask.addRect(window, Path.Direction.CW)
        canvas.drawPath(mask, maskPaint)
        canvas.drawRect(window, linePaint)
    }
}
