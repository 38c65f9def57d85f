/*
 * Checks the crop rules at three levels. ImageCropView is tested alone on a 1000 x 1000 picture
 * whose pixels encode their own column. BitmapUtils.compressToTargetSize is tested on seeded noise
 * and on a blank bitmap. The whole preview-to-finish flow is run with a spec whose lower size
 * bound the crop cannot reach. All bitmaps are made in memory, so the results depend only on the
 * code under test and the JPEG encoder.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.crop.ImageCropActivity
import com.cymezo.idPhotoVerify.ui.crop.ImageCropFinishActivity
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.view.ImageCropView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Random

/** The rules the crop tool rests on: the crop frame (target aspect, scale), the spec's file-size bounds and the JPEG quality meeting them. */
@RunWith(RobolectricTestRunner::class)
class CropRulesTest : ServerTest() {

    /**
     * JPEG size in KB (1024 bytes) at the given quality, used to check the chosen quality from
     * both sides.
     */
    private fun jpegKb(bitmap: Bitmap, quality: Int) =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.size() / 1024.0

    @Test
    fun cropFrameKeepsTheTargetAspectGivesItsScaleAndStaysOnThePicture() {
        // Each pixel's red and green tell its column, so a crop's first pixel tells where it starts.
        val picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
        // Column c is stored as red = c shr 8 and green = c and 255. For example, column 300 gives
        // red 1 and green 44, and left() rebuilds 1 * 256 + 44 = 300.
        picture.setPixels(IntArray(1000 * 1000) { Color.rgb(it % 1000 shr 8, it % 1000 and 255, 0) }, 0, 1000, 0, 0, 1000, 1000)
        fun left(crop: Bitmap) = crop.getPixel(0, 0).let { Color.red(it) shl 8 or Color.green(it) }
        val view = ImageCropView(RuntimeEnvironment.getApplication())
        // With a 1000 x 1500 view and a 295:413 target, the crop spans the full 1000 px height and
        // is about 714 px wide (1000 * 295 / 413), starting near column 143.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 1500)
        view.setTarget(295, 413)
        view.image = picture
        // Each drag presses at x 500, moves by dx and lifts there. The oversized distances show
        // that the crop stops at either edge of the picture.
        fun drag(dx: Float) = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx).forEach { (action, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 500 + x, 700f, 0))
        }

        val crop = view.croppedImage()
        assertEquals(1000, crop.height)
        assertEquals(295.0 / 413, crop.width / 1000.0, 0.002)
        // The scale is crop pixels per target pixel, about 714 / 295 = 2.42.
        assertEquals(crop.width / 295f, view.getTargetScaleRatio(), 0.01f)
        assertEquals((1000 - crop.width) / 2.0, left(crop).toDouble(), 1.0)
        drag(5000f)
        assertEquals(0, left(view.croppedImage()))
        drag(-9000f)
        assertEquals(1000.0 - crop.width, left(view.croppedImage()).toDouble(), 1.0)
        assertEquals(crop.width, view.croppedImage().width)
    }

    @Test
    fun jpegQualityIsTheHighestUnderTheMaximumAndAPictureUnderTheMinimumIsRefused() {
        // The fixed seed gives the same noise, and so the same JPEG sizes, on every run.
        val random = Random(1)
        val noise = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888)
        noise.setPixels(IntArray(400 * 500) { random.nextInt() or Color.BLACK }, 0, 400, 0, 0, 400, 500)
        // The second and third arguments are read as the maximum and minimum KB. The returned
        // quality must give under 40 KB, and one step higher must not.
        val quality = BitmapUtils.compressToTargetSize(noise, 40, 10)
        assertTrue(jpegKb(noise, quality) < 40)
        assertTrue(jpegKb(noise, quality + 1) >= 40)

        val plain = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888)
        // The blank bitmap's JPEG at quality 100 is its largest, so a minimum 1 KB above that can
        // never be met and must throw.
        val justOver = jpegKb(plain, 100).toInt() + 1
        assertThrows(RuntimeException::class.java) { BitmapUtils.compressToTargetSize(plain, 100, justOver) }
    }

    @Test
    fun specFileSizeBoundsReachTheCropAndACropThatCannotMeetThemIsNotOrdered() {
        val preview = launch(CropPreviewActivity::class.java)
        shadowOf(preview.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        preview.findViewById<View>(R.id.pick).performClick()
        albumAnswers(preview)
        preview.findViewById<View>(R.id.specName).performClick()
        waitFor { shadowOf(preview.application).latestPopupWindow != null }
        shadowOf(shadowOf(preview.application).latestPopupWindow.contentView as ListView).performItemClick(3) // 公务员考试报名, 10240-40960 bytes
        preview.findViewById<View>(R.id.toCrop).performClick()
        val crop = next(preview, ImageCropActivity::class.java)
        assertTrue(shownTexts(crop).contains("公务员考试报名：295 * 413 px  大小：10 - 40 kb"))
        crop.findViewById<View>(R.id.storage).performClick()
        val finish = next(crop, ImageCropFinishActivity::class.java)
        finish.findViewById<View>(R.id.storage).performClick() // a plain crop: its best JPEG is a few KB

        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("无法保存满足条件的图片", ShadowToast.getTextOfLatestToast())
        // A refused crop must leave nothing behind: no file uploaded and no order placed.
        assertTrue(server.uploads().isEmpty() && server.orders().isEmpty())
    }
}
