/*
 * Converts, scales, rotates, composites and compresses Android bitmaps for a photo pipeline.
 * extractAlpha turns a grayscale image's red channel into an ALPHA_8 mask. applyBackdrop then
 * paints a gradient only outside that mask, and composeWithBackdrop lays that layer over the
 * original photo. The decoding helpers shrink large images with BitmapFactory sample sizes.
 * compressToTargetSize picks a JPEG quality by a binary search and then a linear walk, measuring
 * each try with compressedSizeKb. The only shared state is the constant colour matrix, so calls
 * need no order.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ALPHA_8
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.exifinterface.media.ExifInterface
import com.cymezo.idPhotoVerify.model.http.Backdrop

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object BitmapUtils {
    /**
     * Returns the object itself, so callers using instance and callers using BitmapUtils reach the
     * same singleton.
     */
    val instance: BitmapUtils get() = this

    //local use
    private val alphaMatrix =
        floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            0f,
            1f,
            0f,
            0f,
            0f,
            0f
        )

    /**
     * Writes the bitmap at quality 100, which PNG ignores, and returns the file's absolute path.
     * If the file cannot be opened for writing it returns an empty string; the stream is closed on
     * both paths.
     */
    fun saveBitmap(
        bitmap: Bitmap,
        file: File,
        imgType: Bitmap.CompressFormat
    ): String {
        var outStream: FileOutputStream? = null
        return try {
            outStream = FileOutputStream(file)
            bitmap.compress(imgType, 100, outStream)
            file.absolutePath
        } catch (e: FileNotFoundException) {
            LogHelper.instance.logError(e)
            ""
        } finally {
            outStream.closeQuietly()
        }
    }

    /**
     * Builds an ALPHA_8 mask the size of the input. In the colour matrix only entry 15 (row 3,
     * column 0) is 1, so each output alpha equals the source red value and the colour is zero. For
     * a grayscale image, brightness becomes opacity: red 200 gives alpha 200.
     */
    fun extractAlpha(grayScale: Bitmap): Bitmap {
        val alpha = Bitmap.createBitmap(grayScale.width, grayScale.height, ALPHA_8)
        val canvas = Canvas(alpha)
        val paint = Paint()
        val filter = ColorMatrixColorFilter(alphaMatrix)
        paint.colorFilter = filter
        canvas.drawBitmap(grayScale, 0f, 0f, paint)
        return alpha
    }

    /**
     * Scales by one factor taken from the longer side: a landscape image uses the width ratio, any
     * other uses the height ratio. For example, 400x200 asked for 200x300 uses 0.5 and gives
     * 200x100, so the other side is not forced to the request.
     */
    fun scaleKeepAspect(reqWidth: Int, reqHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = reqWidth.toFloat() / width
        val scaleHeight = reqHeight.toFloat() / height
        val matrix = Matrix()
        if (width > height) {
            matrix.postScale(scaleWidth, scaleWidth)
        } else {
            matrix.postScale(scaleHeight, scaleHeight)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Stretches each axis on its own so the output matches reqWidth x reqHeight. The aspect ratio
     * is distorted whenever the two ratios differ.
     */
    fun scaleNonUniform(reqWidth: Int, reqHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = reqWidth.toFloat() / width
        val scaleHeight = reqHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Canvas draws an ALPHA_8 bitmap in the paint's colour. For a mask such as extractAlpha's
     * output, the result is white where the mask is opaque and black elsewhere, giving an opaque
     * ARGB image.
     */
    fun flattenOnWhite(alphaBmp: Bitmap): Bitmap {
        val bitmap = Bitmap.createBitmap(alphaBmp.width, alphaBmp.height, ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(alphaBmp, 0f, 0f, paint)
        return bitmap
    }

    /**
     * The output takes the size of back; both layers are drawn at the origin without scaling, so
     * the mask is expected to match it. The photo goes down first and the backdrop layer over it,
     * so the photo shows only where applyBackdrop left pixels cleared.
     */
    fun composeWithBackdrop(
        back: Bitmap,
        mask: Bitmap,
        backdrop: Backdrop
    ): Bitmap {
        val dst: Bitmap = Bitmap.createBitmap(back.width, back.height, ARGB_8888)
        val paint = Paint()
        val canvas = Canvas(dst)
        canvas.drawBitmap(back, 0f, 0f, paint)
        canvas.drawBitmap(applyBackdrop(mask, backdrop), 0f, 0f, paint)
        return dst
    }

    /**
     * A null or empty path skips EXIF reading and returns the same bitmap instance, as does a tag
     * that gives no rotation. Otherwise a new rotated bitmap is made, with width and height
     * swapped for 90 or 270.
     */
    fun rotateByExif(path: String?, bitmap: Bitmap): Bitmap {
        val degree: Int = if (path.isNullOrEmpty()) 0 else readExifRotation(path)
        return if (degree == 0) {
            bitmap
        } else {
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    /**
     * Returns a new bitmap turned half a turn, with the same dimensions.
     */
    fun rotate180(img: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(180f)
        return Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
    }

    /**
     * Encodes to JPEG at quality 100 in memory and reports whole kilobytes minus one. For example,
     * 5000 bytes gives 4 - 1 = 3; anything under 1024 bytes gives -1.
     */
    fun estimateSizeKb(bitmap: Bitmap): Int {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val bytes = stream.size()
        return bytes / 1024 - 1
    }

    /**
     * Reads the header first to learn the size, then decodes with a sample size. Returns null if
     * the file cannot be opened or read, or if decoding fails.
     */
    fun decodeSampledFile(picturePath: String, reqWidth: Int?, reqHeight: Int?): Bitmap? {
        val targetFile = File(picturePath)
        var bitmap: Bitmap? = null
        var fileInputStream: FileInputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        try {
            fileInputStream = FileInputStream(targetFile)
            bufferedInputStream = BufferedInputStream(fileInputStream)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fileInputStream.fd, null, options)
            val width = options.outWidth
            val height = options.outHeight
            // These are source-to-request ratios; a null request leaves that axis at 1.0, so it
            // never drives sampling.
            val widthSampleSize = if (reqWidth == null) 1.0 else (1.0 * width / reqWidth)
            val heightSampleSize = if (reqHeight == null) 1.0 else (1.0 * height / reqHeight)
            options.inSampleSize = 1

            // Sampling starts only when an axis is at least twice too large. For 4000x3000 asked
            // for 1000x1000 the ratios are 4.0 and 3.0, so inSampleSize is 4. A ratio of 3.7
            // truncates to 3, which BitmapFactory rounds down to 2.
            if (widthSampleSize >= 2 || heightSampleSize >= 2) {
                options.inSampleSize = Math.max(widthSampleSize, heightSampleSize).toInt()
            }
            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options)
        } catch (e: IOException) {
            LogHelper.instance.logError(e)
        } finally {
            bufferedInputStream.closeQuietly()
            fileInputStream.closeQuietly()
        }
        return bitmap
    }


    /**
     * Round-trips the image through an in-memory JPEG at quality 100 so BitmapFactory can
     * subsample it by the power of two from calculateInSampleSize.
     */
    fun reencodeSampled(image: Bitmap, reqWidth: Int, reqHeight: Int): Bitmap {
        val oStream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, oStream)
        val isStream = ByteArrayInputStream(oStream.toByteArray())
        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The bounds pass consumes this stream, which is why the pixel decode below opens a fresh
        // one over the same bytes.
        BitmapFactory.decodeStream(isStream, null, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        val scaledBitmap = BitmapFactory.decodeStream(
            ByteArrayInputStream(oStream.toByteArray()),
            null,
            options
        )
        // Throws NullPointerException if the second decode yields null.
        return scaledBitmap!!
    }

    /**
     * Returns the JPEG quality, not a byte count, whose output falls below targetKTop kilobytes.
     * It throws RuntimeException when the resulting size is below targetKBottom. With targetKTop
     * null no search runs and size stays 0.0, so quality 100 comes back only if targetKBottom is 0
     * or less.
     */
    fun compressToTargetSize(bitmap: Bitmap, targetKTop: Int?, targetKBottom: Int): Int {
        val stream = ByteArrayOutputStream()
        var quality = 100
        var size = 0.0
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            if (targetKTop != null) {
                // findQuality only estimates. The loop below then lowers quality one step at a
                // time until the size is under the cap or quality reaches 0. For example, an
                // estimate of 70 giving 210 KB against a 200 KB cap goes on to try 69, 68 and so
                // on.
                quality = findQuality(bitmap, targetKTop, stream)
                // The stream is reset before each measurement because compressedSizeKb appends to
                // it.
                stream.reset()
                size = compressedSizeKb(bitmap, stream, quality)
                while (size >= targetKTop && quality > 0) {
                    quality--
                    stream.reset()
                    size = compressedSizeKb(bitmap, stream, quality)
                    LogHelper.instance.logAndroid("in while quality: $quality size: $size")
                }
            }
            if (size < targetKBottom) {
                throw(RuntimeException("无法保存满足条件的图片"))
            }
        } catch (e: IOException) {
            // IO failures are logged and rethrown wrapped in RuntimeException.
            LogHelper.instance.logError(e)
            LogHelper.instance.logError(" error in saving photo " + e.localizedMessage)
            throw(RuntimeException(e))
        } finally {
            stream.closeQuietly()
        }
        return quality
    }

    /**
     * Returns null for a null drawable or one without a positive intrinsic size. A BitmapDrawable
     * yields its own bitmap rather than a copy, so drawing on the result changes the drawable.
     * Other drawables are rendered into a new ARGB_8888 bitmap of their intrinsic size.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        var bm: Bitmap? = null
        if (drawable == null) return bm
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }
        if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            bm = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                ARGB_8888
            )
            val canvas = Canvas(bm)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
        return bm
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Flipped or transposed orientations, a
     * missing tag and read errors all give 0.
     */
    private fun readExifRotation(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            degree = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e1: IOException) {
            LogHelper.instance.logError(e1)
        }
        return degree
    }

    fun createPlaceholderBitmap(): Bitmap {
        return Bitmap.createBitmap(1, 1, ALPHA_8)
    }

    /**
     * Expects 4 bytes per pixel, as in ARGB_8888. Each pixel's first three bytes are written back,
     * reversed, into a packed 3-byte slot in the same array, and the fourth byte is dropped.
     * Working in place holds because the write index i*3 never passes the read index i*4. The
     * packed data fills the first three quarters of the returned array.
     */
    fun toBgrBytes(image: Bitmap): ByteArray {
        val byteBuffer = ByteBuffer.allocate(image.byteCount)
        image.copyPixelsToBuffer(byteBuffer)
        val result = byteBuffer.array()
        for (i in 0 until result.size / 4) {
            val b = result[i * 4 + 0]
            val g = result[i * 4 + 1]
            val r = result[i * 4 + 2]
            result[i * 3 + 0] = r
            result[i * 3 + 1] = g
            result[i * 3 + 2] = b
        }
        return result
    }

    /**
     * Binary search over qualities 1..100 for the highest quality whose JPEG is under targetKTop
     * kilobytes, assuming size grows with quality. It returns the midpoint of the final bounds,
     * which is an estimate; it is 0 when even quality 1 is too large.
     */
    private fun findQuality(
        bitmap: Bitmap,
        targetKTop: Int,
        stream: ByteArrayOutputStream
    ): Int {
        var left = 1
        var right = 100
        while (right > left) {
            val mid = (left + right) / 2
            stream.reset()
            val size = compressedSizeKb(bitmap, stream, mid)
            if (size < targetKTop) {
                left = mid + 1
            } else {
                right = mid - 1
            }
            LogHelper.instance.logAndroid("quality: " + mid + " size: " + size)
        }
        return (left + right) / 2
    }

    /**
     * Appends a JPEG at the given quality to the stream and returns the stream's total length in
     * kilobytes, so 51200 bytes gives 50.0. Callers reset the stream first, or earlier output is
     * counted too.
     */
    private fun compressedSizeKb(
        bitmap: Bitmap,
        stream: ByteArrayOutputStream,
        quality: Int
    ): Double {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.size() / 1024.0
    }

    /**
     * Doubles the sample size while half the image still exceeds the request on either axis, so
     * both decoded sides stay at least the requested size. For 4000x3000 to 500x500 the halves are
     * 2000x1500 and the size steps 1, 2, 4. It stops there because 500 and 375 no longer exceed
     * 500, so the image decodes at 1000x750. No sampling happens when either side is already
     * within the request.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (width > reqWidth && height > reqHeight) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfWidth / inSampleSize > reqWidth ||
                halfHeight / inSampleSize > reqHeight
            ) {
                inSampleSize *= 2
            }
        }
        LogHelper.instance.logAndroid(inSampleSize.toString())
        return inSampleSize
    }

    /**
     * Vertical gradient from the backdrop's start colour at the top to its end colour at the
     * bottom.
     */
    private fun createBackdropDrawable(backdrop: Backdrop): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                backdrop.realStartColor(),
                backdrop.realEndColor()
            )
        )
    }

    /**
     * Fills a canvas the mask's size with the gradient, then draws the mask with XOR. Where the
     * mask is opaque the gradient is cleared, where it is transparent the gradient stays, and
     * partial alpha keeps the gradient scaled by one minus that alpha.
     */
    private fun applyBackdrop(bitmap: Bitmap, backdrop: Backdrop): Bitmap {
        val bitmapAlpha = extractAlpha(bitmap)
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        val backBitmap: Bitmap =
            Bitmap.createBitmap(bitmapAlpha.width, bitmapAlpha.height, ARGB_8888)
        val mCanvas = Canvas(backBitmap)
        val myGrad: GradientDrawable = createBackdropDrawable(backdrop)
        myGrad.setBounds(0, 0, bitmapAlpha.width, bitmapAlpha.height)
        myGrad.draw(mCanvas)
        mCanvas.drawBitmap(bitmapAlpha, 0f, 0f, backgroundPaint)
        return backBitmap
    }
}
