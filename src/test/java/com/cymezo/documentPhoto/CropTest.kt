/*
 * Drives the crop tool end to end against the stub server. The home screen's crop button opens the
 * preview, where an album picture and the second spec in a popup list are picked. The crop screen
 * then shows that spec's pixel size, and two storage taps lead to payment. The assertions read the
 * single recorded order and the upload filed under its serial number, so the order, the payment
 * screen's extras and the stored JPEG must all agree.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.view.View
import android.widget.ListView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.crop.ImageCropActivity
import com.cymezo.idPhotoVerify.ui.crop.ImageCropFinishActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.imageio.ImageIO

/** Job 14: the crop tool from the home screen: a picture, a crop spec, the crop, its file-size check, the crop order, payment. */
@RunWith(RobolectricTestRunner::class)
class CropTest : ServerTest() {

    @Test
    fun pictureCroppedToASpecIsOrderedAndGoesToPayment() {
        val main = launch(MainNewActivity::class.java)
        main.findViewById<View>(R.id.crop).performClick()
        val preview = next(main, CropPreviewActivity::class.java)
        shadowOf(preview.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        preview.findViewById<View>(R.id.pick).performClick()
        albumAnswers(preview)
        preview.findViewById<View>(R.id.specName).performClick()
        waitFor { shadowOf(preview.application).latestPopupWindow != null }
        // The spec list is a popup whose content is a ListView. The waitFor above holds until that
        // popup exists, and row 1 is then clicked through its shadow.
        shadowOf(shadowOf(preview.application).latestPopupWindow.contentView as ListView).performItemClick(1) // 二寸
        preview.findViewById<View>(R.id.toCrop).performClick()
        val crop = next(preview, ImageCropActivity::class.java)
        // Waiting on both pixel texts makes sure the crop screen has taken the chosen spec before
        // the crop is stored.
        waitFor { shownTexts(crop).containsAll(listOf("413px", "579px")) }
        crop.findViewById<View>(R.id.storage).performClick()
        val finish = next(crop, ImageCropFinishActivity::class.java)
        finish.findViewById<View>(R.id.storage).performClick()
        val pay = next(finish, PaymentActivity::class.java)

        val order = server.orders().single()
        assertEquals(order.orderId, pay.intent.getStringExtra("order id"))
        assertEquals("Crop", pay.intent.getStringExtra("pay from"))
        assertTrue(shownTexts(pay).contains("¥4.90"))
        assertEquals("二寸", order.specName)
        // The spec's size bounds reach the order request as a JSON array. The final size check
        // allows 1024 but not 102400, because until excludes its upper end, so a 102400-byte file
        // would fail it.
        assertEquals("[1024,102400]", order.request["file_size"].toString())
        val cropped = server.uploads()[order.serialNumber]!!
        val picture = ImageIO.read(cropped.bytes.inputStream())
        assertEquals(listOf(413, 579), listOf(picture.width, picture.height))
        assertEquals("image/jpeg", cropped.contentType)
        assertTrue(cropped.bytes.size in 1024 until 102400)
    }
}
