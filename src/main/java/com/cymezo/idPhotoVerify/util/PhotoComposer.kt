/*
 * Holds the state of one photo-editing session in a single shared object and turns the chosen
 * photo into composed pictures and printable sheets. The setters setFigureBitmap, setBackBitmap,
 * setOriginBack, setShowOriginal and setMarryMode each repoint currentBitmap, which
 * composeBackdrop and drawOnCurrent read. buildBackdropPaper and buildBeautyPaper store their
 * output in resultBitmap. buildSpecPaper, buildFigurePaper and buildMarryPaper then put
 * resultBitmap on an 898 by 603 white sheet with cut lines, so one of the two storing builders
 * must run first or their !! throws. Beauty needs model bytes from setModelBytes or setPhotoBytes,
 * and reset clears the per-photo state between photos.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log
import com.idphoto.Beauty
import com.idphoto.FairLevel
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.BackgroundResponse
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.Spec
import java.nio.ByteBuffer

/**
 * ================================================
 * 合成
 */

object PhotoComposer {
    /**
     * Starts true, so beauty runs in applyBackdrop as soon as beautifyParams is non-null;
     * setUseBeauty and setBeautyEnabled both write this one flag.
     */
    private var useBeauty = true

    private var figureBitmap: Bitmap? = null

    private var backBitmap: Bitmap? = null

    /**
     * Null or empty means applyBackdrop adds no caption strip; reset puts it back to empty.
     */
    private var customText: String? = ""

    private var showOriginal = false

    private var beautyBitmap: Bitmap? = null

    /**
     * Effect name to level, read by applyBeauty, where a key that is not present counts as level
     * 0.
     */
    private var beautifyParams: MutableMap<String, Int>? = null

    /**
     * Only the setters in this object change it; composeBackdrop and drawOnCurrent throw while it
     * is null, and getMaskBitmap falls back to a placeholder.
     */
    var currentBitmap: Bitmap? = null
        private set

    /**
     * Filled by splitChannels together with alphaBuffer and read by mergeChannels; an existing
     * buffer is reused rather than reallocated until reset nulls it.
     */
    private var rgbBuffer: ByteArray? = null

    /**
     * The getter hands out this live map rather than a copy, so every caller sees the others'
     * changes; the same holds for bitmapsByName.
     */
    private var bitmapsById = mutableMapOf<Int, Bitmap>()

    var bitmapsByName = mutableMapOf<String, Bitmap>()

    private var originBack: Bitmap? = null

    private var beautyBackgroundBitmap: Bitmap? = null

    private var alphaBuffer: ByteArray? = null

    private var argbBuffer: ByteArray? = null

    private var spareBitmap: Bitmap? = null

    /**
     * Model data passed to Beauty in applyBeauty; while it is null that call fails and applyBeauty
     * returns null.
     */
    private var modelBytes: ByteArray? = null

    private var mask: Bitmap? = null

    private val textPaint = Paint().apply {
        applySmoothPaint()
        textAlign = Paint.Align.RIGHT
        textSize = 32f
    }
    private var resultBitmap: Bitmap? = null
    var backgroundResponse: BackgroundResponse? = null

    /**
     * For each 4-byte pixel, writes bytes 2, 1 and 0 into rgbBuffer in that order and byte 3 into
     * alphaBuffer, so the colour bytes come out reversed. For a 100x100 ARGB_8888 bitmap,
     * byteCount is 40000, giving 30000 RGB bytes and 10000 alpha bytes.
     */
    private fun splitChannels(bitmap: Bitmap) {
        val pixel = ByteBuffer.allocate(bitmap.byteCount).let {
            bitmap.copyPixelsToBuffer(it)
            it.array()
        }
        rgbBuffer = rgbBuffer ?: ByteArray(pixel.size / 4 * 3)
        alphaBuffer = alphaBuffer ?: ByteArray(pixel.size / 4 * 1)
        for (i in 0 until pixel.size / 4) {
            rgbBuffer!![i * 3 + 0] = pixel[i * 4 + 2]
            rgbBuffer!![i * 3 + 1] = pixel[i * 4 + 1]
            rgbBuffer!![i * 3 + 2] = pixel[i * 4 + 0]
            alphaBuffer!![i] = pixel[i * 4 + 3]
        }
    }

    /**
     * Rotates by 270 degrees when is_rotate is set, then scales each axis by half of custom_size
     * over the source size, returning a new filtered bitmap. Without rotation, custom_size [400,
     * 560] on an 800x1120 source gives a scale of 0.25 on both axes and a 200x280 result. The
     * halving matches the halving of placement offsets by SCALE.
     */
    private fun scaleMarryPhoto(sourceBitmap: Bitmap, marrySpecInfoBean: MarrySpec): Bitmap {
        val matrix = Matrix()
        if (marrySpecInfoBean.place_params.is_rotate) {
            matrix.postRotate(270f)
        }
        val targetWidth = marrySpecInfoBean.custom_size[0] * 0.5f
        val targetHeight = marrySpecInfoBean.custom_size[1] * 0.5f
        matrix.postScale(targetWidth / sourceBitmap.width, targetHeight / sourceBitmap.height)
        return sourceBitmap.let {
            Bitmap.createBitmap(it, 0, 0, it.width, sourceBitmap.height, matrix, true)
        }
    }

    /**
     * Builds the sheet for a FigureResult: it scales the snapshot with scaleFigure, draws cut
     * lines for every placement, then the framed copies, then the print hint.
     */
    private fun composeFigurePaper(snapshotBitmap: Bitmap, spec: FigureResult): Bitmap {
        val targetBitmap = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            applySmoothPaint()
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
        val rotatedSnapshot = scaleFigure(snapshotBitmap, spec)
        val placements = spec.params
        // Lines come before frames so that each white frame, 8 px wider than the photo on every
        // side, hides the lines over and next to the photo.
        drawCutLines(placements, canvas, rotatedSnapshot.width, rotatedSnapshot.height, paint)
        drawPhotoFrames(rotatedSnapshot, placements, canvas, paint)
        paint.color = Color.BLACK
        paint.textSize = 18f
        // 1367 / 2 and 1136 / 2 are integer divisions, so the hint starts at (683, 568), near the
        // lower edge of the 603-px-high sheet.
        canvas.drawText(
            "请 使 用 六 寸 相 纸 打 印",
            (1367 / 2).toFloat(),
            (1136 / 2).toFloat(),
            paint
        )
        return targetBitmap
    }

    /**
     * Inverse of splitChannels: rebuilds 4-byte pixels in argbBuffer from rgbBuffer bytes 2, 1, 0
     * and the alpha byte, so a split followed by a merge restores the original byte order.
     * splitChannels must have run first or the !! throws.
     */
    private fun mergeChannels() {
        val pixel = rgbBuffer!!
        argbBuffer = argbBuffer ?: ByteArray(pixel.size / 3 * 4)
        for (i in 0 until pixel.size / 3) {
            argbBuffer!![i * 4] = pixel[i * 3 + 2]
            argbBuffer!![i * 4 + 1] = pixel[i * 3 + 1]
            argbBuffer!![i * 4 + 2] = pixel[i * 3 + 0]
            argbBuffer!![i * 4 + 3] = alphaBuffer!![i]
        }
    }

    /**
     * Placement coordinates from specs are divided by this, which is the same halving the scale
     * functions apply to photo sizes.
     */
    private val SCALE = 2f
    /**
     * For each placement, draws lines across the full sheet width (898) and height (603) along the
     * four edges of the photo box at that placement. Placement values are halved, so [100, 50]
     * puts the box corner at (50, 25).
     */
    private fun drawCutLines(placements: List<List<Int>>, canvas: Canvas, width: Int, height: Int, paint: Paint) {
        paint.strokeWidth = 2f
        for (placement in placements) {
            // Set again on every pass because the two-placement branch below leaves the paint
            // white.
            paint.color = Color.rgb(66, 66, 66)
            val offsetX = placement[0] / SCALE
            val offsetY = placement[1] / SCALE
            canvas.drawLine(0f, offsetY, 898f, offsetY, paint)
            canvas.drawLine(offsetX, 0f, offsetX, 603f, paint)
            canvas.drawLine(0f, offsetY + height, 898f, offsetY + height, paint)
            canvas.drawLine(offsetX + width, 0f, offsetX + width, 603f, paint)
            // With exactly two placements, a white rectangle is painted after each placement's
            // lines. It runs from the first box's corner to the far corner of the second box and
            // is grown by 8 px, which erases the lines between and around the pair. Placements
            // [100,50] and [500,50] with a 200x280 photo give (42,17) to (458,313).
            if (placements.size == 2) {
                val whiteRect = RectF(
                    placements[0][0] / SCALE,
                    placements[0][1] / SCALE,
                    width + placements[1][0] / SCALE,
                    height + placements[1][1] / SCALE
                )
                whiteRect.inset(-8f, -8f)
                paint.color = Color.WHITE
                canvas.drawRect(whiteRect, paint)
            }
        }
    }

    /**
     * Same layout as composeFigurePaper, but it scales with scaleMarryPhoto and takes its
     * placements from place_params.
     */
    private fun composeMarryPaper(snapshotBitmap: Bitmap, spec: MarrySpec): Bitmap {
        val targetBitmap = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            applySmoothPaint()
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
        val rotatedSnapshot = scaleMarryPhoto(snapshotBitmap, spec)
        val placements = spec.place_params.params
        drawCutLines(placements, canvas, rotatedSnapshot.width, rotatedSnapshot.height, paint)
        drawPhotoFrames(rotatedSnapshot, placements, canvas, paint)
        paint.color = Color.BLACK
        paint.textSize = 18f
        canvas.drawText(
            "请 使 用 六 寸 相 纸 打 印",
            (1367 / 2).toFloat(),
            (1136 / 2).toFloat(),
            paint
        )
        return targetBitmap
    }

    private fun log(message: String) = LogHelper.logAndroid(message)

    // 美颜
    private fun applyBeauty(beautyMap: Map<String,Int>, bitmap: Bitmap): Bitmap? {
        // Keys that are not present count as 0.0, so an empty map still calls the filter, with
        // every level at zero.
        val fairLevel = FairLevel(
            beautyMap["leyelarge"]?.toDouble() ?: 0.0,
            beautyMap["reyelarge"]?.toDouble() ?: 0.0,
            beautyMap["mouthlarge"]?.toDouble() ?: 0.0,
            beautyMap["skinwhite"]?.toDouble() ?: 0.0,
            beautyMap["skinsoft"]?.toDouble() ?: 0.0,
            beautyMap["coseye"]?.toDouble() ?: 0.0,
            beautyMap["facelift"]?.toDouble() ?: 0.0
        )
        var result: Bitmap? = null
        // Any exception, including the NullPointerException from modelBytes!! when no model bytes
        // were set, is logged and becomes a null result for the caller.
        try {
            log(Beauty.BeautyVersion().toString())
            result = Beauty().beauty(fairLevel, modelBytes!!, bitmap)
        } catch (e: Exception) {
            log(e.toString())
        }
        return result
    }

    /**
     * Scales source to fill the result's full width when it is wider than tall, or its full height
     * otherwise (square included), keeping the aspect ratio and centring it on the other axis.
     * Without a base, the result is a blank bitmap of the source's size. Otherwise it is a mutable
     * copy of base, which leaves base itself unchanged.
     */
    private fun drawCentered(base: Bitmap?, source: Bitmap): Bitmap {
        val sourceWidth = source.width
        val sourceHeight = source.height
        val bitmapResult = (if (base == null) {
            Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
        } else {
            base.copy(Bitmap.Config.ARGB_8888, true)
        })!!
        val canvas = Canvas(bitmapResult)
        val paint = Paint().apply { applySmoothPaint() }

        if (sourceWidth > sourceHeight) {
            // For a 400x400 base and an 800x600 source: offsetY = 200 - 300*400/800 = 50 and
            // bottom = 350, giving the rect (0,50,400,350). Halving before multiplying in integers
            // can drop a pixel for odd sizes.
            val offsetY = (bitmapResult.height / 2) - (sourceHeight / 2) * bitmapResult.width / sourceWidth
            val right = bitmapResult.width
            val bottom = bitmapResult.height / 2 + (sourceHeight / 2) * bitmapResult.width / sourceWidth
            val destinationRect = Rect(0, offsetY, right, bottom)
            val sourceRect = Rect(0, 0, source.width, source.height)
            canvas.drawBitmap(source, sourceRect, destinationRect, paint)
        } else {
            val left = (bitmapResult.width / 2) - (sourceWidth / 2) * bitmapResult.height / sourceHeight
            val right = (bitmapResult.width / 2) + (sourceWidth / 2) * bitmapResult.height / sourceHeight
            val bottom = bitmapResult.height
            val destinationRect = Rect(left, 0, right, bottom)
            val sourceRect = Rect(0, 0, source.width, source.height)
            canvas.drawBitmap(source, sourceRect, destinationRect, paint)
        }
        return bitmapResult
    }

    /**
     * Printable specs get the same layout as composeFigurePaper, with placeParams required to be
     * non-null. Any other spec gets a sheet that carries only a notice that the spec cannot be
     * printed.
     */
    private fun composeSpecPaper(snapshotBitmap: Bitmap, spec: Spec): Bitmap {
        val targetBitmap = Bitmap.createBitmap(898, 603, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            applySmoothPaint()
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
        if (spec.photoParams.isPrint) {
            val rotatedSnapshot = scalePhoto(snapshotBitmap, spec)
            val placements = spec.photoParams.placeParams!!.params
            drawCutLines(placements, canvas, rotatedSnapshot.width, rotatedSnapshot.height, paint)
            drawPhotoFrames(rotatedSnapshot, placements, canvas, paint)
            paint.color = Color.BLACK
            paint.textSize = 18f
            canvas.drawText("请 使 用 六 寸 相 纸 打 印", 683f, 568f, paint)
        } else {
            paint.color = Color.BLACK
            paint.textSize = 30f
            canvas.drawText("此 规 格 不 支 持 冲 印", 550f, 528f, paint)
        }
        return targetBitmap
    }


    /**
     * Same rotate-then-halve scaling as scaleMarryPhoto, with the target taken from px_size.
     */
    private fun scaleFigure(sourceBitmap: Bitmap, figure: FigureResult): Bitmap {

        val matrix = Matrix()
        if (figure.is_rotate) matrix.postRotate(270f)
        val targetWidth = figure.px_size[0] * 0.5f
        val targetHeight = figure.px_size[1] * 0.5f
        matrix.postScale(targetWidth / sourceBitmap.width, targetHeight / sourceBitmap.height)
        return sourceBitmap.let {
            Bitmap.createBitmap(it, 0, 0, it.width, sourceBitmap.height, matrix, true)
        }
    }


    /**
     * Fills the source-sized area with a vertical gradient, then draws the photo, beautified or
     * not, at the origin so its transparent pixels show the gradient. When base is given, the
     * drawing goes into base itself, so base must be mutable for Canvas to accept it.
     */
    private fun applyBackdrop(base: Bitmap?, source: Bitmap, choose: Backdrop, context: Context, spec: Spec): Bitmap {
        val sourceWidth = source.width
        val sourceHeight = source.height
        val bitmapResult = base ?: Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
        Log.i("123", "${source.width}:${source.height}")
        val effectiveBeautyMap = beautifyParams
        // Beauty runs only when params are set and useBeauty is true. If applyBeauty returns
        // null, the !! throws here.
        val maybeBeauty = if (effectiveBeautyMap != null && useBeauty) {
            applyBeauty(effectiveBeautyMap, source)!!
        } else {
            source
        }
        val canvas = Canvas(bitmapResult)
        // Runs from the start colour at the top to the end colour at sourceHeight; CLAMP repeats
        // the end colour below that.
        val linearGradient = LinearGradient(
            0f,
            0f,
            0f,
            sourceHeight.toFloat(),
            choose.realStartColor(),
            choose.realEndColor(),
            Shader.TileMode.CLAMP
        )
        val backgroundPaint = Paint().apply {
            applySmoothPaint()
            shader = linearGradient
        }
        canvas.drawRect(0f, 0f, sourceWidth.toFloat(), sourceHeight.toFloat(), backgroundPaint)
        val imagePaint = Paint().apply { applySmoothPaint() }
        canvas.drawBitmap(maybeBeauty, 0f, 0f, imagePaint)
        log("beautifyMap ${beautifyParams}")
        // Copies the composed picture into a fresh source-sized bitmap, whites out a strip at its
        // bottom, centres the caption in the strip and returns the copy instead of bitmapResult.
        if (!customText.isNullOrEmpty()) {
            val textPaint = Paint().apply {
                applySmoothPaint()
                typeface = App.instance.typeface
                textAlign = Paint.Align.CENTER
            }
            // The box height is in spec pixels and is converted by sourceHeight / pxSize[1]. A box
            // of 60 with pxSize[1] 600 on a 300-px source gives 30 px and a starting text size of
            // 24. A null height gives 0 and a zero-size caption.
            val textHeight =
                ((spec.photoParams.custom_text_box_height ?: 0) * (sourceHeight / spec.photoParams.pxSize[1].toFloat()))
            textPaint.textSize = textHeight * 4 / 5
            val compositeBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
            val compositeCanvas = Canvas(compositeBitmap)
            log("${(spec.photoParams.custom_text_box_height ?: 0).toFloat()}:$textHeight")
            compositeCanvas.drawBitmap(
                bitmapResult,
                null,
                Rect(0, 0, sourceWidth, sourceHeight),
                textPaint
            )
            val textAreaPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
            }
            // The strip covers the bottom of the photo; the bitmap is not made taller.
            compositeCanvas.drawRect(
                0f,
                sourceHeight - textHeight,
                sourceWidth.toFloat(),
                sourceHeight.toFloat(),
                textAreaPaint
            )
            // Shrinks the text in steps of 2 until it fits the bitmap width.
            while (textPaint.measureText(customText!!) > sourceWidth) {
                textPaint.textSize = textPaint.textSize - 2
            }
            // The strip centre is sourceHeight - textHeight/2; adding half the font's
            // top-to-bottom height and subtracting bottom centres the glyph box there. With 300
            // and 30 the centre is 285; if top is -22 and bottom is 6, the baseline is 285 + 14 -
            // 6 = 293.
            val textYOffset =
                (sourceHeight - textHeight / 2) + (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2 - textPaint.fontMetrics.bottom
            compositeCanvas.drawText(customText!!, sourceWidth / 2f, textYOffset, textPaint)
            return compositeBitmap
        } else {
            return bitmapResult
        }
    }


    /**
     * For each placement, paints a white rectangle 8 px larger than the photo on every side, then
     * the photo at the halved placement. This covers any cut lines drawn there earlier.
     */
    private fun drawPhotoFrames(photo: Bitmap, placements: List<List<Int>>, canvas: Canvas, paint: Paint) {
        paint.color = Color.WHITE
        for (placement in placements) {
            val startX = placement[0] / SCALE
            val startY = placement[1] / SCALE
            val whiteRect = RectF(startX, startY, startX + photo.width, startY + photo.height)
            whiteRect.inset(-8f, -8f)
            canvas.drawRect(whiteRect, paint)
            canvas.drawBitmap(photo, startX, startY, paint)
        }
    }

    /**
     * Same rotate-then-halve scaling as the other scale functions, with the target taken from
     * pxSize; the placeParams!! throws for specs without placement data.
     */
    private fun scalePhoto(sourceBitmap: Bitmap, spec: Spec): Bitmap {
        val matrix = Matrix()
        val photoParams = spec.photoParams
        val placeParams = photoParams.placeParams!!
        if (placeParams.isRotate) {
            matrix.postRotate(270f)
        }

        val targetWidth = photoParams.pxSize[0].toFloat() * 0.5f
        val targetHeight = photoParams.pxSize[1].toFloat() * 0.5f
        matrix.postScale(targetWidth / sourceBitmap.width, targetHeight / sourceBitmap.height)

        return sourceBitmap.let {
            Bitmap.createBitmap(it, 0, 0, it.width, sourceBitmap.height, matrix, true)
        }

    }

    /**
     * The JvmName is needed because the property currentBitmap already produces a JVM
     * getCurrentBitmap; the other JvmName annotations avoid the same clash with their properties.
     */
    @JvmName("currentBitmapFn")
    fun getCurrentBitmap(): Bitmap? {
        return currentBitmap
    }

    /**
     * This clears the per-photo state and buffers so the next split reallocates for a new size.
     * figureBitmap, the marry bitmaps, useBeauty and the two maps are kept.
     */
    fun reset() {
        // After this, composeBackdrop, drawOnCurrent and every build...Paper function throw until
        // a bitmap is set and a result is built again. backgroundResponse, originBitmap,
        // photoParams, uploadKey, imageKey and selectedSpecs are also kept.
        mask = null
        originBack = null
        backBitmap = null
        currentBitmap = null
        resultBitmap = null
        spareBitmap = null
        beautifyParams = null
        alphaBuffer = null
        rgbBuffer = null
        argbBuffer = null
        modelBytes = null
        showOriginal = false
        customText = ""
    }

    @JvmName("backgroundResponseFn")
    fun getBackgroundResponse(): BackgroundResponse? {
        return backgroundResponse
    }

    /**
     * Applied by applyBeauty; setPhotoBytes writes the same field.
     */
    fun setModelBytes(bytes: ByteArray) { this.modelBytes = bytes }
    /**
     * Needs a resultBitmap from buildBackdropPaper or buildBeautyPaper, or the !! throws.
     */
    fun buildFigurePaper(spec: FigureResult): Bitmap {
        return composeFigurePaper(resultBitmap!!, spec)
    }

    @JvmName("setMarryBaseFn")
    fun setMarryBase(base: Bitmap) {
        this.marryBase = base
    }

    @JvmName("bitmapsByNameFn")
    fun getBitmapsByName(): MutableMap<String, Bitmap> {
        return bitmapsByName
    }

    fun setCustomText(text: String?) {
        this.customText = text
    }

    /**
     * Also becomes the current bitmap, and it is what setShowOriginal(false) and clearBack switch
     * back to.
     */
    fun setOriginBack(bitmap: Bitmap) {
        this.originBack = bitmap
        this.currentBitmap = bitmap
    }

    /**
     * Passing a null base composes onto a new bitmap, which is kept as resultBitmap for the sheet
     * builders.
     */
    fun buildBackdropPaper(choose: Backdrop, context: Context,spec: Spec): Bitmap {
        return composeBackdrop(null, choose, context, spec).let {
            this.resultBitmap = it
            it
        }
    }

    fun hasBackBitmap(): Boolean {
        return backBitmap != null
    }

    fun setFigureBitmap(figureBitmap: Bitmap) {
        this.figureBitmap = figureBitmap
        this.currentBitmap = figureBitmap
    }

    private var marryMode = false
    var marryBase: Bitmap? = null
    fun buildMarryPaper(spec: MarrySpec): Bitmap {
        return composeMarryPaper(resultBitmap!!, spec)
    }

    /**
     * Throws if currentBitmap is null; a given base is drawn into directly.
     */
    fun composeBackdrop(base: Bitmap?, choose: Backdrop, context: Context,spec: Spec): Bitmap {

        return applyBackdrop(base, currentBitmap!!, choose, context,spec)
    }

    fun getBitmapsById(): MutableMap<Int, Bitmap> {
        return bitmapsById
    }

    fun setUseBeauty(useBeauty: Boolean) {
        this.useBeauty = useBeauty
    }

    /**
     * Null turns beauty off in applyBackdrop whatever useBeauty says; setBeautifyMap writes the
     * same field.
     */
    fun setBeautifyParams(param: MutableMap<String, Int>?) {
        this.beautifyParams = param
    }

    fun isShowingOriginal(): Boolean {
        return showOriginal
    }

    fun getBeautifyParams(): MutableMap<String, Int>? {
        return beautifyParams
    }

    fun setBackBitmap(bitmap: Bitmap) {
        this.backBitmap = bitmap
        this.currentBitmap = bitmap
    }

    /**
     * True selects backBitmap and false selects originBack; if the chosen one is null,
     * currentBitmap becomes null.
     */
    fun setShowOriginal(showOriginal: Boolean) {
        this.showOriginal = showOriginal
        currentBitmap=  if (showOriginal) {
            backBitmap
        } else {
            originBack
        }
    }

    fun setBeautyEnabled(enabled: Boolean) {
        this.useBeauty = enabled
    }

    /**
     * Leaves currentBitmap pointing at originBack.
     */
    fun clearBack() {
        backBitmap = null
        setShowOriginal(false)

    }

    /**
     * Draws the current bitmap centred onto a copy of composedBitmap, or onto a blank bitmap of
     * its own size when that is null, and keeps the output as resultBitmap.
     */
    fun buildBeautyPaper(composedBitmap: Bitmap?): Bitmap {
        return drawOnCurrent(composedBitmap).let {
            resultBitmap = it
            it
        }
    }

    fun drawOnCurrent(composedBitmap: Bitmap?): Bitmap {
        return drawCentered(composedBitmap, currentBitmap!!)
    }

    var marryBeauty: Bitmap? = null

    @JvmName("setMarryBeautyFn")
    fun setMarryBeauty(bitmap: Bitmap) {
        marryBeauty = bitmap
    }


    fun isUseBeauty() = useBeauty

    fun getTextLine(): String? {
        return customText
    }

    /**
     * The mask is an ALPHA_8 copy made on the first call and cached, so later calls return the
     * same mask even after currentBitmap changes, until reset clears it. With no current bitmap, a
     * placeholder is returned and nothing is cached.
     */
    fun getMaskBitmap(): Bitmap {
        val bitmap = currentBitmap ?: return BitmapUtils.createPlaceholderBitmap()
        mask = mask ?: bitmap.copy(Bitmap.Config.ALPHA_8, true)
        return mask!!
    }

    /**
     * resultBitmap!! is evaluated even for specs that cannot be printed, so a built result is
     * needed in both cases.
     */
    fun buildSpecPaper(spec: Spec): Bitmap {
        return composeSpecPaper(resultBitmap!!, spec)
    }

    @JvmName("setBackgroundResponseFn")
    fun setBackgroundResponse(backgroundBean: BackgroundResponse) {
        backgroundResponse = backgroundBean
    }

    /**
     * True selects marryBeauty and false selects marryBase; if the chosen one is null,
     * currentBitmap becomes null.
     */
    fun setMarryMode(marryMode: Boolean) {
        this.marryMode = marryMode
        currentBitmap = if (marryMode) {
            marryBeauty
        } else {
            marryBase
        }
    }

    fun isBeautyEnabled(): Boolean {
        return useBeauty
    }

    fun setBeautifyMap(beautyMap: MutableMap<String, Int>?) {
        this.beautifyParams = beautyMap
    }

    // State of the photo made from one source picture for several specs (documentPhoto).
    private var originBitmap: Bitmap? = null

    private var photoParams: SpecInfo? = null

    private var uploadKey: String? = null

    private var imageKey: String? = null

    private val selectedSpecs = mutableListOf<String>()

    /**
     * Delegates to setModelBytes, so these bytes become the model data for beauty.
     */
    fun setPhotoBytes(bytes: ByteArray) = setModelBytes(bytes)

    /**
     * The result keys of the current photo, collected while an upload key is set.
     */
    fun getSelectedSpecs(): MutableList<String> = selectedSpecs

    /**
     * The uploaded key the current photo was made from; null until setUploadKey.
     */
    fun getUploadKey(): String? = uploadKey

    fun setUploadKey(key: String) {
        this.uploadKey = key
    }

    /**
     * The key of the first result image (the one without clothes).
     */
    fun setCurrentImageKey(key: String) {
        this.imageKey = key
    }

    fun getCurrentImageKey(): String? = imageKey

    /**
     * The picture uploaded again for each further spec; throws if none was set.
     */
    fun setOriginBitmap(bitmap: Bitmap) {
        this.originBitmap = bitmap
    }

    fun getSourceBitmap(): Bitmap = originBitmap!!

    /**
     * Goes through setOriginBack, so it also replaces currentBitmap.
     */
    fun setOriginBackBitmap(bitmap: Bitmap) = setOriginBack(bitmap)

    fun setPhotoParams(params: SpecInfo) {
        this.photoParams = params
    }
}
