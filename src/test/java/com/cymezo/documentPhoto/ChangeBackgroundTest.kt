/*
 * Follows the change-background tool from the home button to payment. The order button stays
 * disabled until a picture is picked from the album with read permission granted, and ordering
 * opens PaymentActivity. The server-side checks tie the steps together. The processed picture is
 * stored as PNG under the key the background request returned, and that file is read back. The
 * single order lists its URL and passes its id and fee to the payment screen.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.view.View
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 15: the change-background tool from the home screen: a picture on a new background, then its order and payment. */
@RunWith(RobolectricTestRunner::class)
class ChangeBackgroundTest : ServerTest() {

    @Test
    fun pictureGetsANewBackgroundAndIsOrdered() {
        val main = launch(MainNewActivity::class.java)
        main.findViewById<View>(R.id.replaceBackground).performClick()
        val screen = next(main, ChangeBackgroundActivity::class.java)
        val order = screen.findViewById<View>(R.id.order)
        assertFalse(order.isEnabled)
        shadowOf(screen.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.pick).performClick()
        albumAnswers(screen)
        waitFor { order.isEnabled }
        order.performClick()
        val pay = next(screen, PaymentActivity::class.java)

        val made = server.requests("photos/background").single().json()["key"].asString
        assertEquals("image/png", server.uploads()[made]!!.contentType)
        // Waits for a GET of the stored picture before it reads the order.
        waitFor { server.requests("/oss/$made").any { it.method == "GET" } }
        val ordered = server.orders().single()
        assertTrue(ordered.urls.single().endsWith("/oss/$made"))
        assertEquals(ordered.orderId, pay.intent.getStringExtra("order id"))
        assertEquals(ordered.fee, pay.intent.getIntExtra("SMUDGE_RESULT", 0))
    }
}
