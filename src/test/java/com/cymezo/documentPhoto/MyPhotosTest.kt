/*
 * Checks the my-photos tab of the main screen and the order list it opens, using orders created on
 * the stub server. It covers which entries start which screens, how paid and unpaid orders are
 * labelled, cancelling through a confirm dialog, continuing payment of an unpaid order, and the
 * retry path after a failed load. Rows are found by the order id at the end of their id text,
 * waiting while the list fills.
 */
package com.cymezo.documentPhoto

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.order.HuaweiOrderActivity
import com.cymezo.idPhotoVerify.ui.order.OrderDetailActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/** Job 11: my photos: the chooser in tab 2, the order list, cancelling an order, continuing to pay one. */
@RunWith(RobolectricTestRunner::class)
class MyPhotosTest : ServerTest() {

    /** The row of the order list showing the order. */
    private fun row(list: Activity, orderId: String): View {
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Only views currently attached to the list are searched, so a row not laid out yet gives
        // null and the wait below tries again.
        fun find() = (0 until rows.childCount).map { rows.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.orderIdText).text.endsWith(orderId) }
        // Idling the main looper for 100 ms on each check lets list updates posted by the screen
        // run.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); find() != null }
        return find()!!
    }

    @Test
    fun ordersAreListedCancelledAndPaidOn() {
        val main = launch(MainNewActivity::class.java)
        // Index 1 is the second tab, which holds the storage and printing entries.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.storage).performClick()
        // The storage entry opens the order list; its intent is reused below to launch that list
        // as the app would.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(HuaweiOrderActivity::class.java.name, opened.component!!.className)
        main.findViewById<View>(R.id.printing).performClick()
        // The printing entry starts its screen only after asynchronous work, hence the wait.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val prints = Uri.parse(shadowOf(main).nextStartedActivity.getStringExtra("url"))
        assertEquals("order", prints.getQueryParameter("route_to"))
        // The user key is passed in the query string as a bearer token with the print-local
        // prefix.
        assertEquals("Bearer print-local:" + AppConfig.config.userKey, prints.getQueryParameter("token"))

        // Three orders for specs 2, 1 and 4 are created, and only the first is marked paid.
        val paid = newOrder(2)
        server.markPaid(paid)
        val unpaid = newOrder(1)
        val cancelled = newOrder(4)
        val list = launch(HuaweiOrderActivity::class.java, opened)
        assertEquals("待付款", row(list, cancelled).findViewById<TextView>(R.id.state).text)
        row(list, cancelled).findViewById<View>(R.id.cancel).performClick()
        // The cancel button asks for confirmation first; 确定 confirms it.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        waitFor { server.order(cancelled).deleted }
        // After the delete, the list reloads down to the two remaining orders.
        waitFor { list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        assertEquals("已付款", row(list, paid).findViewById<TextView>(R.id.state).text)
        assertEquals("待付款", row(list, unpaid).findViewById<TextView>(R.id.state).text)
        assertFalse(server.order(unpaid).deleted)

        row(list, unpaid).findViewById<View>(R.id.commit).performClick()
        val pay = shadowOf(list).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, pay.component!!.className)
        assertEquals(unpaid, pay.getStringExtra("order id"))
        assertEquals("Local", pay.getStringExtra("pay from"))
        // 990 under SMUDGE_RESULT is the same fee the pay screen shows as ¥9.90.
        assertEquals(990, pay.getIntExtra("SMUDGE_RESULT", 0))
        assertEquals("一寸", pay.getStringExtra("spec name"))
    }

    @Test
    fun onlyAPaidOrderOpensItsPhotos() {
        val paid = newOrder(2)
        server.markPaid(paid)
        val unpaid = newOrder(1)
        val list = launch(HuaweiOrderActivity::class.java)
        row(list, unpaid).findViewById<View>(R.id.orderIdText).performClick()
        // Clicking an unpaid order only shows a toast and starts no screen.
        assertTrue(ShadowToast.showedToast("订单尚未完成"))
        assertNull(shadowOf(list).nextStartedActivity)
        row(list, paid).findViewById<View>(R.id.orderIdText).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(paid, detail.getParcelableExtra<Order>("order")!!.orderId)
    }

    @Test
    fun failedLoadOffersARetryThatLoads() {
        // The port is kept so the restarted server answers at the address the app already uses.
        val port = server.port()
        server.stop()
        val list = launch(HuaweiOrderActivity::class.java)
        // With the server down, the list shows the failure text and a retry button.
        waitFor { shownTexts(list).containsAll(listOf("网络连接失败，请刷新重试", "请重试")) }
        server = StubServer.start(port)
        clickText(list.window.decorView, "请重试")
        // No orders exist in this test, so the retried load shows the empty state.
        waitFor { shownTexts(list).containsAll(listOf("当前没有订单", "立即拍摄")) }
        clickText(list.window.decorView, "立即拍摄")
        // The empty state's 立即拍摄 leads back to the main screen.
        assertEquals(MainNewActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
