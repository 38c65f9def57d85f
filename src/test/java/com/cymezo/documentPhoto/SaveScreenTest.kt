/*
 * Opens the save screen with the extras MainNewActivity passes: spec 1's info from the grouped
 * spec list, plus a photo made through the stub server's upload, cut-out and serial-number calls.
 * orderAllColours picks every colour, checks the hand-over intent to PayNewActivity, then pays
 * there and returns the price shown together with the one order the server recorded. The two tests
 * differ only in the clothed flag, and they compare the shown price with the fee charged in cents.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cymezo.documentPhoto.main.PayNewActivity
import com.cymezo.documentPhoto.main.SaveActivity
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Job 7: the save screen shows the made photo's spec and price, the colour choice, and hands over to payment. */
@RunWith(RobolectricTestRunner::class)
class SaveScreenTest : ServerTest() {

    /** The save screen as MainNewActivity.startImageCreation opens it, for a photo made for spec 1. */
    private fun saveScreen(clothed: Boolean): Pair<SaveActivity, String> {
        // The spec info is taken from the grouped list, the shape the save screen receives it in,
        // rather than from specs_by_id.
        val params: SpecInfo = App.component.httpService().getGroupSpecs().map(ResponseBodyExtractor()).blockingFirst()
            .result!!.flatMap { it.specs_info!! }.first { it.specId == 1 }
        val photo = madePhoto(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), SaveActivity::class.java).putExtra("spec", params)
            .putExtra("serialNumber", photo).putExtra("backNumber", 0).putExtra("beautify", true).putExtra("clothed", clothed)
        // The serial number is returned alongside the activity so the hand-over intent can be
        // checked against it.
        return launch(SaveActivity::class.java, intent) to photo.serialNumber
    }

    /** Picks all colours, goes on to payment and pays there: the order the pay screen creates is the one chosen, at the price shown. */
    private fun orderAllColours(save: SaveActivity, serial: String): Pair<String, StubServer.Order> {
        save.findViewById<View>(R.id.multiColor).performClick()
        // The total is read after choosing all colours and before leaving, so it is the price the
        // order must match.
        val shown = save.findViewById<TextView>(R.id.totalPrice).text.toString()
        save.findViewById<View>(R.id.next).performClick()
        val next = shadowOf(save).nextStartedActivity
        assertEquals(PayNewActivity::class.java.name, next.component!!.className)
        assertEquals("Preview", next.getStringExtra("pay from"))
        assertEquals(serial, next.getStringExtra("serialNumber"))
        // The save screen closes itself once payment is started.
        assertTrue(save.isFinishing)
        val pay = launch(PayNewActivity::class.java, next)
        // The pay screen must show the same total, prefixed with ¥.
        assertTrue(shownTexts(pay).containsAll(listOf("一寸", "¥$shown")))
        pay.findViewById<View>(R.id.pay).performClick()
        waitFor { server.orders().isNotEmpty() }
        return shown to server.orders().single()
    }

    @Test
    fun allColoursGoToPaymentAndTheOrderIsMadeAsChosen() {
        val (save, serial) = saveScreen(clothed = false)
        val (shown, order) = orderAllColours(save, serial)
        assertEquals("12.90", shown)
        // A back number of -1 records the all-colours choice, and 12.90 shown is charged as 1290
        // cents.
        assertEquals(-1, order.backNumber)
        assertEquals(1290, order.fee)
        assertEquals(1, order.specId)
    }

    @Test
    fun clothedPhotoShowsTheClothedPriceAndIsChargedIt() {
        val (save, serial) = saveScreen(clothed = true)
        // Before the change of choice, the clothed single-colour price appears as "¥14.90" and
        // again as "14.90".
        assertTrue(shownTexts(save).containsAll(listOf("一寸", "295 × 413 px | 25 × 35 mm", "¥14.90", "14.90")))
        val (shown, order) = orderAllColours(save, serial)
        // With clothes, choosing all colours raises the total to 17.90, charged as 1790 cents.
        assertEquals("17.90", shown)
        assertTrue(order.clothed)
        assertEquals(1790, order.fee)
    }
}
