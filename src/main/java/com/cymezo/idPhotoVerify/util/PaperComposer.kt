/*
 * Holds the current photo bitmaps and builds from them the backdrop previews and a printable
 * sheet. setOriginBitmap and setBackBitmaps must run first. getBaseBitmap picks the processed or
 * plain version, and both backdrop helpers blend it with originBitmap through BitmapUtils.
 * buildBackdropStrip or blendAndCache stores the chosen blend in paperSource, and getPaper throws
 * until one of them has run.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.Spec
import kotlin.math.pow

object PaperComposer {

    private var originBitmap: Bitmap? = null

    //原图
    private var defaultBitmap: Bitmap? = null

    //处理后原图
    private var beautifiedBitmap: Bitmap? = null

    //用于合成的底图
    private var paperSource: Bitmap? = null

    val originBack: Bitmap? get() = originBitmap

    fun getPaper(spec: Spec): Bitmap = composePaper(paperSource!!, spec)

    /**
     * Placement offsets and pxSize values are divided by this, so a placement of [100, 40] lands
     * at (50, 20) on the sheet.
     */
    private val scale = 2f

    private val textPaint = Paint()

    init {
        textPaint.applySmoothPaint()
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.textSize = 32f
    }

    fun getBaseBitmap(processed: Boolean) = if (processed) beautifiedBitmap else defaultBitmap

    fun setOriginBitmap(bitmap: Bitmap?) {
        originBitmap = bitmap
    }

    fun setBackBitmaps(originBack: Bitmap, beautifiedBack: Bitmap) {
        defaultBitmap = originBack
        beautifiedBitmap = beautifiedBack
    }

    fun getBlendedBackdrop(processed: Boolean, backdrop: Backdrop) =
            BitmapUtils.instance.composeWithBackdrop(getBaseBitmap(processed)!!, originBitmap!!, backdrop)


    fun blendAndCache(processed: Boolean, backdrop: Backdrop): Bitmap {
        paperSource = BitmapUtils.instance.composeWithBackdrop(getBaseBitmap(processed)!!, originBitmap!!, backdrop)
        return paperSource!!
    }


    fun buildBackdropStrip(processed: Boolean, selected: Int, backdrops: MutableList<Backdrop>): Bitmap {
        val height = originBitmap!!.height
        // Each backdrop after the first widens the strip by a tenth of the origin width. With 3
        // backdrops and a width of 1000, the strip is 1200 wide and each card steps right by
        // scaledOrigin = 100.
        val width = (originBitmap!!.width * (backdrops.size * 0.1 + 0.9)).toInt()
        val scaledOrigin = originBitmap!!.width * 0.1f
        val pivotY = height / 2f
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.applySmoothPaint()
        // DST_ATOP keeps the pixels already drawn on top where a new bitmap overlaps them, so each
        // later card appears behind the ones drawn before it.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        val list = mutableListOf<Backdrop>()
        list.addAll(backdrops)
        // The selected backdrop moves to index 0 so it is drawn first, at full size and in front.
        // selected must be a valid index.
        val selectedBackdrop = list.removeAt(selected)
        list.add(0, selectedBackdrop)
        val matrix = Matrix()
        list.forEachIndexed { i, backdrop ->
            matrix.reset()
            matrix.postTranslate(i * scaledOrigin, 0f)
            // The pivot is the card's right edge after translation. Scaling by 0.9^i therefore
            // keeps the right edges at 1000, 1100 and 1200 in the example, and shrinks each card
            // leftward and toward the vertical middle.
            val pivotX = width - (backdrops.size - i - 1) * scaledOrigin
            matrix.postScale(0.9f.pow(i), 0.9f.pow(i), pivotX, pivotY)
            val bitmap = if (i == 0) blendAndCache(processed, backdrop) else getBlendedBackdrop(processed, backdrop)
            canvas.drawBitmap(bitmap, matrix, paint)
        }
        return result
    }


    private fun composePaper(source: Bitmap, spec: Spec): Bitmap {
        val bitmap = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint()
        paint.applySmoothPaint()
        paint.strokeWidth = 1f
        paint.style = Paint.Style.FILL
        // Without isPrint, only a notice is drawn. With it, placeParams and its params must be
        // non-null, or the !! throws.
        if (spec.photoParams.isPrint) {
            val fitted = fitBitmap(source, spec)
            val placeParams = spec.photoParams.placeParams
            val params = placeParams?.params
            // The cut lines go down first, so the white frames and photos that drawPhotos draws
            // cover them and leave only the marks outside each photo.
            drawCutLines(params!!, canvas, fitted.width, fitted.height, paint)
            drawPhotos(fitted, params, canvas, paint)
            paint.color = Color.BLACK
            paint.textSize = 18f
            canvas.drawText("请 使 用 六 寸 相 纸 打 印", 683f, 568f, paint)
        } else {
            paint.color = Color.BLACK
            paint.textSize = 30f
            canvas.drawText("此 规 格 不 支 持 冲 印", 550f, 528f, paint)
        }
        return bitmap
    }

    private fun fitBitmap(bitmap: Bitmap, spec: Spec): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        val photoParams = spec.photoParams
        val placeParams = photoParams.placeParams!!
        if (placeParams.isRotate) {
            matrix.postRotate(270f)
        }
        // Without rotation the output is pxSize halved: pxSize [390, 567] gives about 195 by 283
        // pixels from any source.
        val scaleX = photoParams.pxSize[0].toFloat() / scale / width
        val scaleY = photoParams.pxSize[1].toFloat() / scale / height
        matrix.postScale(scaleX, scaleY)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun drawCutLines(placeParams: List<List<Int>>, canvas: Canvas, width: Int, height: Int, paint: Paint) {
        paint.strokeWidth = 2f
        placeParams.forEach {
            val offsetX = it.get(0).toFloat() / scale
            val offsetY = it.get(1).toFloat() / scale
            paint.color = Color.rgb(66, 66, 66)

            canvas.drawLine(0f, offsetY, 898f, offsetY, paint)
            canvas.drawLine(offsetX, 0f, offsetX, 603f, paint)
            canvas.drawLine(0f, offsetY + height, 898f, offsetY + height, paint)
            canvas.drawLine(offsetX + width, 0f, offsetX + width, 603f, paint)

            // With exactly two placements, the area from the first photo's corner to the second
            // photo's far corner, grown by 8 px, is painted white, which erases the lines between
            // the photos. This repeats once per placement.
            if (placeParams.size == 2) {
                val placeRect = RectF(placeParams[0][0] / scale, placeParams[0][1] / scale,
                        placeParams[1][0] / scale + width, placeParams[1][1] / scale + height)
                placeRect.inset(-8f, -8f)
                paint.color = Color.WHITE
                canvas.drawRect(placeRect, paint)
            }
        }
    }

    private fun drawPhotos(source: Bitmap, placeParams: List<List<Int>>, canvas: Canvas, paint: Paint) {
        paint.color = Color.WHITE
        placeParams.forEach {
            val offsetX = it.get(0).toFloat() / scale
            val offsetY = it.get(1).toFloat() / scale
            val createRect = RectF(offsetX, offsetY, offsetX + source.width, offsetY + source.height)
            createRect.inset(-8f, -8f)

            canvas.drawRect(createRect, paint)
            canvas.drawBitmap(source, offsetX, offsetY, paint)
        }
    }

}
