package com.cymezo.documentPhoto

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.cymezo.documentPhoto.main.HuaweiPreviewActivity
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.PaperComposer
import com.cymezo.idPhotoVerify.util.PhotoComposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 22 and the sheet rules: the photo composed on every backdrop of its spec and laid out on the 6-inch print sheet
 * at the spec's placements (half scale). Robolectric's legacy graphics note where each photo is drawn on the sheet.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoSheetTest : ServerTest() {

    /** Where photos were drawn on the sheet (the sheet's corner holds none; (0,0) notes come from inside a photo's own description). */
    private fun placements(sheet: Bitmap) = Regex("at \\((\\d+),(\\d+)\\)").findAll(shadowOf(sheet).description)
        .map { listOf(it.groupValues[1].toInt(), it.groupValues[2].toInt()) }.filter { it != listOf(0, 0) }.toList()

    @Test
    fun previewShowsThePhotoOnEveryBackdropAndThePrintSheetOfItsSpec() {
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(photo)
        val spec = spec(1)
        val preview = launch(HuaweiPreviewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HuaweiPreviewActivity::class.java)
            .putExtra("spec", spec).putExtra("backNumber", 0))

        val sheet = (preview.findViewById<ImageView>(R.id.paper).drawable as BitmapDrawable).bitmap
        assertEquals(listOf(898, 603), listOf(sheet.width, sheet.height))
        assertEquals(spec.photoParams.placeParams!!.params.map { p -> p.map { it / 2 } }, placements(sheet))
        preview.findViewById<View>(R.id.allBackdrops).performClick()
        val backdrops = spec.photoParams.backgroundColor!!
        for (i in backdrops.indices) {
            waitFor { (row(preview.findViewById(R.id.images), i + 1).findViewById<ImageView>(R.id.image).drawable as? BitmapDrawable) != null }
            val composed = (row(preview.findViewById(R.id.images), i + 1).findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap
            assertEquals(listOf(60, 80), listOf(composed.width, composed.height))
            assertEquals(Color.RED, composed.getPixel(30, 40)) // the photo drawn over the backdrop
        }

        assertTrue(placements(PhotoComposer.buildSpecPaper(spec(5))).isEmpty()) // a spec that is not printed: notice only
    }

    @Test
    fun aLandscapePhotoIsFittedToTheWidthOfItsBackground() {
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888))
        val paper = PhotoComposer.buildBeautyPaper(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888))
        assertTrue(shadowOf(paper).description.contains("at (0,50) with height=200 and width=300")) // whole, centred
    }

    @Test
    fun paperComposerStripsTheBackdropsAndLaysOutTheSelectedOne() {
        val spec = spec(2)
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        PaperComposer.setOriginBitmap(photo)
        PaperComposer.setBackBitmaps(photo, photo)
        val strip = PaperComposer.buildBackdropStrip(true, 2, spec.photoParams.backgroundColor!!.toMutableList())
        assertEquals(listOf(78, 80), listOf(strip.width, strip.height)) // 60 × (0.9 + 0.1 × 4 backdrops)
        val sheet = PaperComposer.getPaper(spec)
        assertEquals(spec.photoParams.placeParams!!.params.map { p -> p.map { it / 2 } }, placements(sheet))
    }
}
