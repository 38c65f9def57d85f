/*
 * Takes a figure photo through the Huawei in-app purchase path, with the store set to answer
 * unpaid. Spec row 1 is opened once three backdrop bitmaps are loaded, and an album picture is
 * posed by the server's body/pic request. The key that request returns is carried into the editor,
 * the serial-number request and the order. The preview opens on backdrop 1, and the save and
 * action taps start the purchase. The order ends recorded for spec 10002 and backdrop 1, but
 * unpaid.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.edit.FigurePictureEditActivity
import com.cymezo.idPhotoVerify.ui.spec.FigureListActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.huawei.hms.iap.IapStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 10: the figure photo: figure spec list, album picture, pose picture from the server, background, preview popup, order. */
@RunWith(RobolectricTestRunner::class)
class FigurePhotoTest : ServerTest() {

    @Test
    fun figurePictureIsPosedOnABackgroundPreviewedAndOrdered() {
        IapStandIn.reset() // the store answers unpaid
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        val list = launch(FigureListActivity::class.java)
        val specs = list.findViewById<RecyclerView>(R.id.specList)
        // The row must be bound and PhotoComposer must hold three bitmaps before the click. The
        // preview below counts the same three backgrounds.
        waitFor { specs.findViewHolderForAdapterPosition(1) != null && PhotoComposer.bitmapsByName.size == 3 }
        specs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val camera = next(list, CameraFigureActivity::class.java)
        camera.findViewById<View>(R.id.album).performClick()
        albumAnswers(camera)
        val edit = next(camera, FigurePictureEditActivity::class.java)
        val posed = server.requests("body/pic").single().json()
        // The pose request sends spec_id as the string "10002", while the order stores the number
        // 10002.
        assertEquals("10002", posed["spec_id"].asString)
        assertEquals(posed["key"].asString, edit.intent.getStringExtra("image key"))

        shadowOf(edit).clickMenuItem(R.id.next)
        val preview = next(edit, AppConfig.figurePreviewActivity)
        assertEquals(1, preview.intent.getIntExtra("currentPosition", -1)) // the middle one of 3 backgrounds
        preview.findViewById<View>(R.id.save).performClick()
        assertTrue(shownTexts(preview).containsAll(listOf("（3种背景色）", "¥9.90 支付")))
        preview.findViewById<View>(R.id.actionText).performClick()
        // The order is read only after a request to a huawei/ path has been seen.
        waitFor { server.requests("huawei/").isNotEmpty() }
        val serial = server.requests("body/serial_number").single().json()
        assertEquals(listOf(posed["key"].asString, "10002"), listOf(serial["key"].asString, serial["spec_id"].asString))
        val order = server.orders().single()
        assertEquals(10002, order.specId)
        // backNumber 1 matches the currentPosition of 1 the preview was opened with.
        assertEquals(1, order.backNumber)
        assertFalse(order.paid)
    }
}
