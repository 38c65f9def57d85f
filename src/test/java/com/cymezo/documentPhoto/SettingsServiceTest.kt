/*
 * Drives the mine tab of MainNewActivity against the stub server through the ServerTest helpers,
 * in three steps started from the same tab: the update check, the service screen and the settings
 * screen. Robolectric records the activities a screen starts instead of running them. So each step
 * reads the recorded intent with shadowOf(...).nextStartedActivity, and only PhotoWebActivity is
 * launched by hand to see what it loads.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.settings.SettingsActivity
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 18: from the mine tab, the version check, the customer service (FAQ, phone) and the settings (version, share, privacy page). */
@RunWith(RobolectricTestRunner::class)
class SettingsServiceTest : ServerTest() {

    @Test
    fun mineTabOpensServiceAndSettings() {
        val main = launch(MainNewActivity::class.java)
        val mine = mineTab(main)
        waitFor { server.requests("phonenumber").isNotEmpty() }
        // the server's android_version 2 is newer than this build's versionCode 1: the update is offered
        mine.findViewById<View>(R.id.upgrade).performClick()
        // The update dialog appears asynchronously, so the wait polls the latest dialog; the ==
        // true turns "no dialog yet" (null) into false.
        waitFor { ShadowDialog.getLatestDialog()?.let { "版本更新" in shownTexts(it.window!!.decorView) } == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // Confirming the update has to end in this toast rather than in a started market activity.
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast())

        mine.findViewById<View>(R.id.service).performClick()
        val service = next(main, ServiceActivity::class.java)
        waitFor { shownTexts(service).contains("照片不合格怎么办？") }
        // These texts are checked only after the FAQ title is shown, once the server's answer has
        // filled the screen.
        assertTrue(shownTexts(service).containsAll(listOf("400-000-0000", "400-000-0001", "idphoto_service")))
        service.findViewById<View>(R.id.phone).performClick()
        // The phone button dials the first of the two numbers through a tel: URI.
        assertEquals("tel:400-000-0000", shadowOf(service).nextStartedActivity.data.toString())
        row(service.findViewById(R.id.faqList), 2).performClick()
        // Row 2 of the FAQ list opens a page whose "url" extra is the configured faqUrl.
        assertEquals(AppConfig.config.faqUrl, shadowOf(service).nextStartedActivity.getStringExtra("url"))

        mine.findViewById<View>(R.id.settings).performClick()
        val settings = next(main, SettingsActivity::class.java)
        assertTrue(shownTexts(settings).contains("当前版本：" + AppConfig.config.versionName))
        settings.findViewById<View>(R.id.share).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "微信好友")
        // The share arrives wrapped in a chooser intent, so the real share intent is read from its
        // EXTRA_INTENT.
        val share = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared link is built from the server's host, so it follows whichever server the app
        // talks to.
        assertEquals(server.host() + "/share/", share.getStringExtra(Intent.EXTRA_TEXT))
        settings.findViewById<View>(R.id.privacy).performClick()
        val page = shadowOf(settings).nextStartedActivity
        assertTrue(page.getStringExtra("url")!!.startsWith(server.host() + "/pages/agreement"))
        // The recorded intent is not run, so the test launches the web activity with it and checks
        // that the WebView loaded that same url.
        val web = launch(PhotoWebActivity::class.java, page)
        assertEquals(page.getStringExtra("url"), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(shownTexts(web).contains("撤回"))
    }
}
