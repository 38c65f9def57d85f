/*
 * Drives the mine tab of the main screen through a full account cycle against the inherited test
 * server. The login dialog refuses to go on until the agreement box is ticked, and its two links
 * open web pages. QQ sign-in ends without reaching the server. WeChat sign-in sends its code and
 * binds an account to the current user key, and a second click on the same view logs out.
 * Cancelling the account from settings replaces the user key with a new one.
 */
package com.cymezo.documentPhoto

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.documentPhoto.wxapi.WXEntryActivity
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.ui.settings.SettingsActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 17: the login dialog and its agreement box, QQ and WeChat sign-in, the account shown, logout and cancelling the account. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTest() {

    /** Opens the login dialog with [login], ticks the agreement box and picks WeChat, which answers [code]. */
    private fun loginWithWechat(login: View, code: String) {
        login.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The agreement box is ticked before the provider button; otherwise the dialog stays open
        // and shows a toast, as the test checks below.
        dialog.findViewById<View>(R.id.privacyimg).performClick()
        dialog.findViewById<View>(R.id.wechat).performClick()
        assertFalse(dialog.isShowing)
        // Hands WXEntryActivity a successful SendAuth response, errCode 0, that carries the given
        // code.
        wechatSends(SendAuth.Resp().apply { errCode = 0; this.code = code }, WXEntryActivity::class.java)
    }

    @Test
    fun loginNeedsTheAgreementThenWechatLogsInAndOutAndTheAccountIsCancelled() {
        val app = RuntimeEnvironment.getApplication()
        // Registers a package under WeChat's package name, so the app sees WeChat as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        val main = launch(MainNewActivity::class.java)
        val mine = mineTab(main)
        // Waits until the user info request has gone out and the tab shows the logged-out label
        // before it uses the login button.
        waitFor { server.requests("OAuth2/info").isNotEmpty() && shownTexts(mine).contains("未登录") }

        val login = mine.findViewById<View>(R.id.login)
        login.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.wechat).performClick()
        assertEquals("请先同意协议后继续登录", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // the links of the agreement line open their own documents: 《用户协议》 the agreement, 《隐私协议》 the privacy policy
        val links = dialog.findViewById<TextView>(R.id.privacy)
        shadowOf(app).clearNextStartedActivities()
        // The numbers are character offsets in the agreement line, one inside each link. Each
        // offset must hold exactly one ClickableSpan, and the activity that span starts must carry
        // a url containing the page path.
        for ((at, page) in listOf(14 to "pages/agreement", 21 to "pages/privacy")) {
            (links.text as Spanned).getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(links)
            assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("url")!!.contains(page))
        }
        // QQ: the stand-in has no QQ app to sign in with, so the login fails and its progress closes
        dialog.findViewById<View>(R.id.privacyimg).performClick()
        dialog.findViewById<View>(R.id.qq).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(server.requests("OAuth2/qq").isEmpty())

        loginWithWechat(login, "wx-code-1")
        waitFor { shownTexts(mine).contains("退出") }
        assertEquals("wx-code-1", server.requests("OAuth2/wechat").single().json()["code"].asString)
        val account = server.accounts().single()
        assertTrue(shownTexts(mine).contains(account.nickname))
        assertEquals(account.id, server.users().single { it.key == AppConfig.config.userKey }.accountId)

        // With a user signed in, the same login view acts as logout, so this click removes the
        // account binding on the server.
        login.performClick()
        waitFor { shownTexts(mine).contains("立即登录") }
        assertEquals(null, server.users().single { it.key == AppConfig.config.userKey }.accountId)

        loginWithWechat(login, "wx-code-1")
        waitFor { shownTexts(mine).contains("退出") }
        mine.findViewById<View>(R.id.settings).performClick()
        val settings = next(main, SettingsActivity::class.java)
        waitFor { settings.findViewById<View>(R.id.logout).isShown }
        val oldKey = AppConfig.config.userKey
        settings.findViewById<View>(R.id.logout).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确认")
        // Cancellation counts as done once its request has been sent and the app holds a new
        // non-empty key that differs from the old one.
        waitFor { server.requests("user/cancellation").isNotEmpty() && AppConfig.config.userKey.let { it.isNotEmpty() && it != oldKey } }
        // The cancellation request goes out under the old key. Afterwards the server keeps the new
        // user and no account.
        assertEquals(oldKey, server.requests("user/cancellation").single().headers["User-Key"])
        assertTrue(server.accounts().isEmpty())
        assertTrue(server.users().none { it.key == oldKey } && server.users().any { it.key == AppConfig.config.userKey })
        assertFalse(settings.findViewById<View>(R.id.logout).isShown)
    }
}
