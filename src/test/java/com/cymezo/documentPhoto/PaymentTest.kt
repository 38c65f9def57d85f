/*
 * Exercises the pay screen for orders on the stub server, opened as the order list opens it to
 * continue paying. Each pay method is tried in turn. Alipay ends cancelled, WeChat is refused as
 * not installed, and balance pay is sent but the order stays open while the server says unpaid.
 * Once the server reports it paid, a WeChat success finishes the screen and opens the order list
 * with autosave. Alipay result codes and WeChat cancel and error replies are checked separately.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.order.HuaweiOrderActivity
import com.cymezo.idPhotoVerify.ui.pay.PayHelper
import com.cymezo.idPhotoVerify.ui.pay.PayResultConsumer
import com.cymezo.idPhotoVerify.ui.pay.PayResultState
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Job 8: paying an order; it counts as paid only when the server says so. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The pay screen as the order list opens it to continue paying an unpaid order. */
    private fun payScreen(orderId: String): PaymentActivity {
        val order = server.order(orderId)
        // SMUDGE_RESULT carries the order's fee; the other extras name the order, where the
        // payment started, and the spec.
        return launch(PaymentActivity::class.java, Intent(app, PaymentActivity::class.java).putExtra("SMUDGE_RESULT", order.fee)
            .putExtra("order id", orderId).putExtra("pay from", "Local").putExtra("spec name", order.specName).putExtra("spec id", order.specId))
    }

    private fun pay(screen: PaymentActivity, method: Int) {
        // Setting the radio button checked selects the method without clicking it.
        screen.findViewById<RadioButton>(method).isChecked = true
        screen.findViewById<View>(R.id.pay).performClick()
    }

    @Test
    fun unpaidOrderIsPaidOnlyWhenTheServerSaysSoAndThenSaved() {
        val id = newOrder()
        // A newer paid order exists so the last check can show that the list picks the order just
        // paid, not the newest one.
        val newer = newOrder(2)
        server.markPaid(newer)
        val screen = payScreen(id)
        assertTrue(shownTexts(screen).containsAll(listOf("一寸", "¥9.90")))

        pay(screen, R.id.payAlipay)
        waitFor { ShadowToast.showedToast("支付已取消") }
        // Alipay sends one request for this order and then reports a cancel.
        assertEquals(1, server.requests("alipay/$id").size)

        pay(screen, R.id.payWechat)
        assertTrue(ShadowToast.showedToast("未安装微信"))
        // No WeChat request is made when WeChat is missing.
        assertTrue(server.requests("wechat_pay/").isEmpty())

        pay(screen, R.id.payBalance)
        // The balance pay is followed by an order-state query, and the server still answers unpaid
        // here.
        waitFor { server.requests("order_state/$id").isNotEmpty() }
        assertEquals(1, server.requests("balance_pay/$id").size)
        // About 200 ms of real time with the looper idled gives any state answer a chance to start
        // a screen; none may.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(server.order(id).paid)

        server.markPaid(id)
        // Only after the server reports paid does the WeChat success reply lead to finishing the
        // screen.
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        waitFor { screen.isFinishing }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(HuaweiOrderActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("autosave", false))
        val list = launch(HuaweiOrderActivity::class.java, next)
        waitFor { shadowOf(list).peekNextStartedActivity() != null }
        assertEquals(id, shadowOf(list).nextStartedActivity.getParcelableExtra<Order>("order")!!.orderId) // the order just paid, not the newest
    }

    @Test
    fun alipayResultCodesAreClassified() {
        val results = mutableListOf<PayResultState>()
        PayHelper.resultListener = { results += it }
        // 9000 maps to Success, 6001 to Cancelled, and 8000 and 4000 to Failure; the map without
        // resultStatus on the next line is also a Failure.
        for (code in listOf("9000", "6001", "8000", "4000")) PayResultConsumer.accept(mapOf("resultStatus" to code))
        PayResultConsumer.accept(mapOf("memo" to "无结果"))
        // Cleared so that later results are not appended to this list.
        PayHelper.clearResultListener()
        // Destructured only to name the three states in the expected list.
        val (paid, cancelled, failed) = listOf(PayResultState.Success, PayResultState.Cancelled, PayResultState.Failure)
        assertEquals(listOf(paid, cancelled, failed, failed, failed), results)
    }

    @Test
    fun cancelledWechatPaymentIsToldAndAnUnclearOneLetsTheUserAskTheServer() {
        val id = newOrder()
        val screen = payScreen(id)
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertTrue(ShadowToast.showedToast("支付已取消"))

        // ERR_COMM leaves the outcome unknown, so a dialog lets the user say it was paid, and the
        // screen then asks the server, which by then says paid.
        wechatAnswers(BaseResp.ErrCode.ERR_COMM)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(shownTexts(dialog).contains("支付未完成"))
        server.markPaid(id)
        clickText(dialog, "已支付")
        waitFor { screen.isFinishing }
        assertEquals(HuaweiOrderActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
