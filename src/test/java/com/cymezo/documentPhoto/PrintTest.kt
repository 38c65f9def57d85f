/*
 * Follows a paid order from its detail screen to the print web page. Tapping "去冲印" should send one
 * print request and open the page with the spec, sheet count and image in its URL. The page's
 * bridge methods are then called directly: the submit adds a second print request and reloads the
 * page with the new image key, and a WeChat success is reported back to the page as JavaScript.
 * Going back opens the orders screen.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.ui.order.HuaweiOrderActivity
import com.cymezo.idPhotoVerify.ui.order.OrderDetailActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 13: printing a paid order: the print request, the print web page, its WeChat payment. */
@RunWith(RobolectricTestRunner::class)
class PrintTest : ServerTest() {

    @Test
    fun paidOrderGoesToThePrintPageWhichSubmitsAndPays() {
        // The order is created unpaid, marked paid on the server, then fetched as the app fetches
        // it for its detail screen.
        val id = newOrder(1)
        server.markPaid(id)
        val order = App.component.httpService().getSingleBackOrder(id).map(ResponseBodyExtractor()).blockingFirst().result!!
        val detail = launch(OrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("order", order))
        clickText(detail.window.decorView, "去冲印")
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(PrintingWebActivity::class.java.name, opened.component!!.className)
        // Only the print request has been sent so far, and it names this order.
        assertEquals(id, server.prints().single()["order_id"].asString)
        val url = Uri.parse(opened.getStringExtra("url"))
        assertEquals("一寸", url.getQueryParameter("spec_name"))
        assertEquals("8", url.getQueryParameter("sheets_number"))
        assertEquals(order.url[0], url.getQueryParameter("image_url"))

        val page = launch(PrintingWebActivity::class.java, opened)
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals(url.toString(), web.lastLoadedUrl)
        // The first part of the name before a hyphen becomes the consignee and the last part the
        // print count: "张三-leqi-2" gives "张三" and 2.
        page.requestImage("张三-leqi-2", "13800000000")
        waitFor { server.prints().size == 2 }
        val submitted = server.prints()[1]
        assertEquals(order.serialNumber, submitted["serial_number"].asString)
        assertEquals("张三", submitted["consignee_name"].asString)
        assertEquals(2, submitted["print_number"].asInt)
        // The page is reloaded with the image key the submit returned.
        waitFor { web.lastLoadedUrl.contains(submitted["image_key"].asString) }

        page.askWechatRequest("nonce", "1000000000", "wx_prepay", "1700000000", "SIGN")
        // The WeChat reply must reach WXPayEntryActivity before the page can be told that the
        // payment succeeded.
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        assertEquals("javascript:__onAppMessage({type:'payResult',value:true})", web.lastLoadedUrl)
        page.onBackPressed()
        // Back from the print page opens the orders list, flagged as coming from orders.
        val orders = shadowOf(page).nextStartedActivity
        assertEquals(HuaweiOrderActivity::class.java.name, orders.component!!.className)
        assertTrue(orders.getBooleanExtra("from orders", false))
    }
}
