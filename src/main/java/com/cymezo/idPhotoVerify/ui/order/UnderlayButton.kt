package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * A button drawn under a row that SwipeHelper has swiped open; a tap inside it calls onClick with
 * the row's adapter position.
 */
class UnderlayButton(
    private val text: String,
    private val color: Int,
    private val context: Context,
    private val onClick: (position: Int) -> Unit
) {
    private var position = -1
    private var clickRegion: RectF? = null

    /** Draws the button into rect and remembers rect as its tap area for the row at position. */
    fun onDraw(canvas: Canvas, rect: RectF, position: Int) {
        val paint = Paint()
        paint.color = color
        canvas.drawRect(rect, paint)

        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.textSize = 14 * context.resources.displayMetrics.scaledDensity
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        canvas.drawText(text, rect.centerX() - bounds.width() / 2f, rect.centerY() + bounds.height() / 2f, paint)

        clickRegion = rect
        this.position = position
    }

    /** True when (x, y) falls in the button, which has then run its action. */
    fun handleClick(x: Float, y: Float): Boolean {
        val region = clickRegion ?: return false
        if (position >= 0 && region.contains(x, y)) {
            onClick(position)
            return true
        }
        return false
    }
}
