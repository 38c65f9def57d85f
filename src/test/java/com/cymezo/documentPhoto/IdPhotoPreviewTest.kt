/*
 * Covers the Huawei preview screen's pay button for an ID photo on spec 1, backdrop 1, without
 * clothes. With the store answering unpaid, the tap records one unpaid order with a fee of 990,
 * shown as ¥9.90, and opens nothing. With a success result set, the purchase screen's result is
 * fed back by hand. The server then marks the order paid from the purchase data, the order list
 * and detail open, and the photo is saved to the gallery with the same bytes as the upload.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.cymezo.documentPhoto.main.HuaweiPreviewActivity
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.order.HuaweiOrderActivity
import com.cymezo.idPhotoVerify.ui.order.OrderDetailActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.huawei.hms.iap.IapStandIn
import com.huawei.hms.iap.entity.OrderStatusCode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 6: the ID photo previewed and ordered; the huawei channel's in-app purchase, unpaid, or paid, verified and saved to the gallery. */
@RunWith(RobolectricTestRunner::class)
class IdPhotoPreviewTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * IapStandIn.reset runs before each test, so a payment result set in one test does not carry
     * over to the next.
     */
    @Before
    fun storeAnswersUnpaid() = IapStandIn.reset()

    /** The preview as the editor opens it: the photo on backdrop 1 of spec 1, without clothes. */
    private fun preview(): HuaweiPreviewActivity {
        // PhotoComposer is reset and given a 60×80 origin before each launch, so every preview
        // starts from the same picture.
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888))
        return launch(HuaweiPreviewActivity::class.java, Intent(app, HuaweiPreviewActivity::class.java)
            .putExtra("spec", spec(1)).putExtra("backNumber", 1).putExtra("clothed", false))
    }

    @Test
    fun orderStaysUnpaidWhenThePurchaseIsNotMade() {
        val preview = preview()
        assertEquals("¥9.90 支付", preview.findViewById<TextView>(R.id.pay).text.toString())
        preview.findViewById<View>(R.id.pay).performClick()
        // The wait needs both the huawei/ request and the latest dialog closed, so the order is
        // read only after the pay flow has ended.
        waitFor { server.requests("huawei/").isNotEmpty() && !ShadowDialog.getLatestDialog().isShowing }

        val order = server.orders().single()
        // The fee is in cents: 990 is the ¥9.90 shown on the button.
        assertEquals(990, order.fee)
        assertFalse(order.paid)
        assertTrue(order.huaweiCallbacks.isEmpty())
        assertNull(shadowOf(preview).peekNextStartedActivity())
    }

    @Test
    fun paidPurchaseIsVerifiedByTheServerAndTheOrderSavedToTheGallery() {
        // Write access is granted because the paid flow saves the photo to the public Pictures
        // folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val preview = preview()
        IapStandIn.setNextPaymentResult(OrderStatusCode.ORDER_STATE_SUCCESS)
        preview.findViewById<View>(R.id.pay).performClick()
        // The purchase is started for a result, so the test waits for that request and then
        // answers it itself.
        waitFor { shadowOf(preview).peekNextStartedActivityForResult() != null }
        val payment = shadowOf(preview).nextStartedActivityForResult.intent
        shadowOf(preview).nextStartedActivity // the payment screen, so the next started one is the preview's own
        // The preview receives RESULT_OK with an empty intent for the payment request it started.
        shadowOf(preview).receiveResult(payment, Activity.RESULT_OK, Intent())

        val list = next(preview, HuaweiOrderActivity::class.java)
        val order = server.orders().single()
        assertTrue(order.paid)
        // The single purchase callback's in_app_purchase_data must contain this order's id.
        assertTrue(order.huaweiCallbacks.single()["in_app_purchase_data"].asString.contains(order.orderId))
        val detail = next(list, OrderDetailActivity::class.java)
        assertEquals(order.orderId, detail.intent.getParcelableExtra<Order>("order")!!.orderId)
        waitFor { ShadowToast.showedToast("自动保存成功") }
        // The saved file is named with the order id followed by _1, under 证件照 in the public
        // Pictures folder.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "证件照/${order.orderId}_1.jpg")
        // The saved bytes must equal the upload whose key is the last path segment of the order's
        // only URL.
        assertArrayEquals(server.uploads()[order.urls.single().substringAfterLast("/")]!!.bytes, saved.readBytes())
    }
}
