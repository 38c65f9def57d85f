/*
 * The picture is drawn through drawMatrix, from picture pixels to view coordinates, and the frame
 * is the window the cover places for the target ratio once the view has a size. fitImage resets
 * the matrix so the picture covers the frame; each drag or pinch then adds to the matrix, and
 * keepFrameCovered pulls it back so the frame stays filled. cropRect maps the frame back through
 * the inverse matrix into picture pixels, which croppedImage cuts out and getTargetScaleRatio
 * measures. image must be set before either of these is called, since its getter fails on a null
 * bitmap.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Shows a picture under a fixed frame of the target's aspect ratio; one finger moves it, two fingers
 * zoom it. The picture always covers the frame, and croppedImage() returns the part inside it.
 */
class ImageCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Null until image is set; until then nothing is drawn and touches are not taken.
     */
    private var bitmap: Bitmap? = null
    /**
     * Defaults until setTarget. The frame uses only their ratio, but getTargetScaleRatio divides
     * by the width itself.
     */
    private var targetWidth = 295
    private var targetHeight = 413
    /**
     * Receives a copy of the frame each time the frame is placed.
     */
    private var onPaddingCalculated: ((RectF) -> Unit)? = null

    private val cover = WindowMask(this)
    /** The frame in view coordinates. */
    private val frame = cover.window
    /**
     * Maps picture pixels to view coordinates; inverse is scratch space for cropRect.
     */
    private val drawMatrix = Matrix()
    private val inverse = Matrix()
    private var lastX = 0f
    private var lastY = 0f
    /**
     * The finger that drives dragging, or -1 when none is down.
     */
    private var pointerId = -1

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zooms about the fingers' midpoint; zooming out until the picture no longer covers
            // the frame is undone by keepFrameCovered.
            drawMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            keepFrameCovered()
            invalidate()
            return true
        }
    })

    /**
     * Setting a picture refits it, so any pan and zoom are lost.
     */
    var image: Bitmap
        get() = bitmap!!
        set(value) {
            bitmap = value
            fitImage()
            invalidate()
        }

    fun setOnPaddingCalculated(listener: (RectF) -> Unit) {
        onPaddingCalculated = listener
        // A listener set after layout is called at once with the current frame.
        if (!frame.isEmpty) listener(RectF(frame))
    }

    fun setTarget(width: Int, height: Int) {
        targetWidth = width
        targetHeight = height
        calculateFrame()
        fitImage()
        invalidate()
    }

    /**
     * Picture pixels per target pixel: the crop is this many times larger than width x height.
     */
    fun getTargetScaleRatio(): Float {
        // E.g. a crop 590 px wide for a 295 px target gives 2.0.
        return cropRect().width() / targetWidth
    }

    fun croppedImage(): Bitmap {
        val source = image
        val rect = cropRect()
        // Clamped so that createBitmap stays within the picture and gets at least 1x1, even when
        // float error puts the crop a fraction outside.
        val left = rect.left.toInt().coerceIn(0, source.width - 1)
        val top = rect.top.toInt().coerceIn(0, source.height - 1)
        val w = Math.round(rect.width()).coerceIn(1, source.width - left)
        val h = Math.round(rect.height()).coerceIn(1, source.height - top)
        return Bitmap.createBitmap(source, left, top, w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Every size change places the frame again and refits the picture, which resets the user's
        // pan and zoom.
        calculateFrame()
        fitImage()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, drawMatrix, bitmapPaint) }
        if (frame.isEmpty) return
        cover.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a picture the event passes on; otherwise the scale detector sees every event
        // before dragging does.
        if (bitmap == null) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pointerId = event.getPointerId(0)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(pointerId)
                // Drags only with one finger and no pinch running. The last position is still
                // updated, so the drag resumes without a jump.
                if (index >= 0 && !scaleDetector.isInProgress && event.pointerCount == 1) {
                    drawMatrix.postTranslate(event.getX(index) - lastX, event.getY(index) - lastY)
                    keepFrameCovered()
                    invalidate()
                }
                if (index >= 0) {
                    lastX = event.getX(index)
                    lastY = event.getY(index)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Another finger takes over the move, without a jump.
                val up = event.actionIndex
                if (event.getPointerId(up) == pointerId) {
                    // Hands over to pointer index 0 or 1, whichever did not lift.
                    val next = if (up == 0) 1 else 0
                    pointerId = event.getPointerId(next)
                    lastX = event.getX(next)
                    lastY = event.getY(next)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> pointerId = -1
        }
        return true
    }

    /**
     * The largest frame of the target ratio inside the view less a 10% margin on each side.
     */
    private fun calculateFrame() {
        if (width == 0 || height == 0 || targetWidth <= 0 || targetHeight <= 0) return
        cover.place(targetWidth.toFloat(), targetHeight.toFloat())
        onPaddingCalculated?.invoke(RectF(frame))
    }

    /**
     * Starts with the picture just covering the frame, centred on it.
     */
    private fun fitImage() {
        val b = bitmap ?: return
        if (frame.isEmpty) return
        // The larger of the two ratios makes the picture cover the frame. E.g. a 600x840 frame
        // over a 1200x1200 picture gives max(0.5, 0.7) = 0.7, so the picture is shown at 840x840,
        // centred and overhanging 120 px on the left and the right.
        val scale = Math.max(frame.width() / b.width, frame.height() / b.height)
        drawMatrix.reset()
        drawMatrix.postScale(scale, scale)
        drawMatrix.postTranslate(frame.centerX() - b.width * scale / 2, frame.centerY() - b.height * scale / 2)
    }

    /**
     * Zooms back in and moves the picture so no part of the frame is left empty.
     */
    private fun keepFrameCovered() {
        val b = bitmap ?: return
        val shown = RectF(0f, 0f, b.width.toFloat(), b.height.toFloat())
        drawMatrix.mapRect(shown)
        // Grows about the frame centre first and then shifts, so the shift works on a picture at
        // least the frame's size.
        if (shown.width() < frame.width() || shown.height() < frame.height()) {
            val grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height())
            drawMatrix.postScale(grow, grow, frame.centerX(), frame.centerY())
            shown.set(0f, 0f, b.width.toFloat(), b.height.toFloat())
            drawMatrix.mapRect(shown)
        }
        var dx = 0f
        var dy = 0f
        // The picture is now at least as large as the frame, so at most one of each pair applies.
        // E.g. shown.left 50 with frame.left 30 gives dx = -20.
        if (shown.left > frame.left) dx = frame.left - shown.left
        if (shown.right < frame.right) dx = frame.right - shown.right
        if (shown.top > frame.top) dy = frame.top - shown.top
        if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom
        drawMatrix.postTranslate(dx, dy)
    }

    /**
     * The frame in picture pixels. Before layout it is the largest centred area of the target ratio.
     */
    private fun cropRect(): RectF {
        val b = image
        if (frame.isEmpty) {
            // E.g. a 1000x1000 picture with a 295x413 target gives scale min(3.39, 2.42) = 2.42,
            // so the crop is about 714x1000 and starts near x = 143.
            val scale = Math.min(b.width.toFloat() / targetWidth, b.height.toFloat() / targetHeight)
            val w = targetWidth * scale
            val h = targetHeight * scale
            return RectF((b.width - w) / 2, (b.height - h) / 2, (b.width + w) / 2, (b.height + h) / 2)
        }
        val rect = RectF(frame)
        // Inverting the matrix turns the frame from view coordinates into picture coordinates.
        drawMatrix.invert(inverse)
        inverse.mapRect(rect)
        return rect
    }
}
