/*
 * Covers what a paid order's photo screen does with its pictures: saving them into a 证件照 folder
 * under the public Pictures directory, showing the order's extraction code in a dialog, and
 * mailing them. It also covers the autosave that follows a purchase. The screen is launched with
 * the extras the order list passes, and write permission is granted before each test so saving can
 * go ahead.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.EditText
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity
import com.cymezo.idPhotoVerify.ui.order.HuaweiOrderActivity
import com.cymezo.idPhotoVerify.ui.order.OrderDetailActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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

/** Job 12: a paid order's photos: saved to the gallery, its extraction code, sent by e-mail. */
@RunWith(RobolectricTestRunner::class)
class OrderPhotosTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Saved files are named by order id and a 1-based index; an order abc gives abc_1.jpg and
     * abc_2.jpg.
     */
    private val gallery get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "证件照")

    @Before
    fun mayWriteStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The photo screen as the order list's "保存电子照" opens it. */
    private fun photoScreen(orderId: String): ExtractPicActivity {
        // These extras match a spec-1 order, which is named 一寸.
        val screen = launch(ExtractPicActivity::class.java, Intent(app, ExtractPicActivity::class.java)
            .putExtra("order id", orderId).putExtra("spec name", "一寸").putExtra("spec id", 1))
        // The photo list fills only after the order's pictures load, so the test waits for a first
        // child.
        waitFor { screen.findViewById<LinearLayout>(R.id.photoList).childCount > 0 }
        return screen
    }

    @Test
    fun paidOrderPhotosAreSavedTheCodeShownAndMailed() {
        val id = newOrder(1)
        server.markPaid(id)
        val screen = photoScreen(id)

        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!) // the user can grant it
        clickText(screen.window.decorView, "保存到相册")
        waitFor { ShadowToast.showedToast("保存成功") }
        // The stored photo is the only octet-stream upload on the server, and both saved files
        // must match it byte for byte.
        val photo = server.uploads().values.single { it.contentType == "application/octet-stream" }.bytes
        assertArrayEquals(photo, File(gallery, "${id}_1.jpg").readBytes())
        assertArrayEquals(photo, File(gallery, "${id}_2.jpg").readBytes())

        clickText(screen.window.decorView, "获取提取码")
        // The code shown in the dialog must be the one the server holds for this order.
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains(server.order(id).extractionCode))

        screen.findViewById<EditText>(R.id.emailInput).setText("me@example.com")
        clickText(screen.window.decorView, "发送到邮箱")
        waitFor { ShadowToast.showedToast("发送成功~请到邮箱查看~~") }
        // The server must have recorded exactly one mail request, carrying the typed address.
        assertEquals("me@example.com", server.order(id).emails.single()["email"].asString)
    }

    @Test
    fun aPurchaseIsSavedByItselfOnceTheListShowsItPaid() {
        // An unpaid spec-2 order is created first, so the autosave has to pick the paid one.
        newOrder(2)
        val id = newOrder(1)
        server.markPaid(id)
        // "my photos" opened as the figure preview opens it after a purchase
        val chooser = launch(OrderListSelectActivity::class.java, Intent(app, OrderListSelectActivity::class.java).putExtra("autosave", true))
        // The list is launched with the intent the chooser started, as the app would open it.
        val list = launch(HuaweiOrderActivity::class.java, shadowOf(chooser).nextStartedActivity)
        // In this mode the list opens the paid order's detail by itself, without a click.
        waitFor { shadowOf(list).peekNextStartedActivity() != null }
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(id, detail.getParcelableExtra<Order>("order")!!.orderId)
        launch(OrderDetailActivity::class.java, detail)
        // The detail screen saves on its own, as the toast and the first file show.
        waitFor { ShadowToast.showedToast("自动保存成功") }
        assertTrue(File(gallery, "${id}_1.jpg").exists())
    }
}
