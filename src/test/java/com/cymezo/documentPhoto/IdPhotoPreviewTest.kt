package com.cymezo.documentPhoto

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.cymezo.documentPhoto.main.HuaweiPreviewActivity
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.huawei.hms.iap.IapStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

/** Job 6: the ID photo previewed and ordered; the huawei channel's in-app purchase answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class IdPhotoPreviewTest : ServerTest() {

    @Test
    fun orderIsCreatedAndStaysUnpaidWhenThePurchaseIsNotMade() {
        IapStandIn.reset() // the store answers unpaid
        val app = RuntimeEnvironment.getApplication()
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        val key = uploadPicture(ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(photo)
        val spec = spec(1)
        val preview = launch(HuaweiPreviewActivity::class.java, Intent(app, HuaweiPreviewActivity::class.java)
            .putExtra("spec", spec).putExtra("image key", key).putExtra("backNumber", 1).putExtra("clothed", false))

        assertEquals("¥9.90 支付", preview.findViewById<TextView>(R.id.pay).text.toString())
        preview.findViewById<View>(R.id.pay).performClick()
        waitFor { server.requests("huawei/").isNotEmpty() && !ShadowDialog.getLatestDialog().isShowing }

        val order = server.orders().single()
        assertEquals(key, order.serialNumber)
        assertEquals(1, order.backNumber)
        assertEquals(990, order.fee)
        assertFalse(order.paid)
        assertTrue(order.huaweiCallbacks.isEmpty())
        assertNull(shadowOf(preview).peekNextStartedActivity())
    }
}
