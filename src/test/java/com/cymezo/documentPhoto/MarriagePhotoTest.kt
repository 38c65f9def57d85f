/*
 * Walks the wedding-photo path from the all-specs screen to a placed order against the stub
 * server. The group named 结婚照 is chosen, and its first spec opens the marriage camera. The shot
 * becomes one server task that is polled until done, the editor's next menu item opens the
 * preview, and paying records an order. The store is reset first, so the order is expected to stay
 * unpaid.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.hardware.Camera
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.ui.edit.MarriedPictureEditActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.huawei.hms.iap.IapStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** Job 9: the marriage photo from the wedding spec (9999) of all specs: camera, server making (polled), edit, preview, order. */
@RunWith(RobolectricTestRunner::class)
class MarriagePhotoTest : ServerTest() {

    @Test
    fun weddingShotIsMadeByTheServerEditedPreviewedAndOrdered() {
        IapStandIn.reset() // the store answers unpaid
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val specs = launch(TotalSpecActivity::class.java)
        val groups = specs.findViewById<RecyclerView>(R.id.groupList)
        @Suppress("UNCHECKED_CAST")
        waitFor { (groups.adapter as BaseListAdapter<GroupResult>).list.any { it.group_name == "结婚照" } }
        @Suppress("UNCHECKED_CAST")
        row(groups, (groups.adapter as BaseListAdapter<GroupResult>).list.indexOfFirst { it.group_name == "结婚照" }).performClick()
        // The spec list now shows the chosen group's specs, and its first row is the wedding spec.
        row(specs.findViewById(R.id.speclist), 0).performClick()

        val camera = next(specs, CameraMarryActivity::class.java)
        // custom_size holds numbers that are compared as whole ints: 626 by 413.
        assertEquals(listOf(626, 413), camera.intent.getParcelableExtra<MarrySpec>("spec")!!.custom_size.map { it.toInt() })
        camera.findViewById<View>(R.id.takePhoto).performClick()
        val edit = next(camera, MarriedPictureEditActivity::class.java)
        // single() also asserts that the shot created exactly one task.
        val task = server.tasks().single()
        assertEquals("wedding", task.kind)
        assertEquals(2, task.polls) // "制作未完成" once, then done
        assertEquals(task.id, edit.intent.getStringExtra("taskid"))
        assertEquals(task.key, edit.intent.getStringExtra("image key"))

        shadowOf(edit).clickMenuItem(R.id.next)
        // The preview class is read from AppConfig rather than imported directly.
        val preview = next(edit, AppConfig.marryPreviewActivity)
        assertTrue(shownTexts(preview).containsAll(listOf("电子照", "排版照", "¥9.90 支付")))
        preview.findViewById<View>(R.id.pay).performClick()
        // Waiting for a huawei/ request gives the pay click's earlier calls time to run before the
        // serial-number and order checks.
        waitFor { server.requests("huawei/").isNotEmpty() }
        assertEquals(task.id, server.requests("wedding_photo/serial_number").single().json()["task_id"].asString)
        val order = server.orders().single()
        assertEquals(9999, order.specId)
        // The order carries the made photo's URL: the stub host, then /oss/, then the task's key.
        assertEquals(listOf(server.host() + "/oss/" + task.key), order.urls)
        assertFalse(order.paid)
    }
}
