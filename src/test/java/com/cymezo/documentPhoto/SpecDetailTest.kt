/*
 * Drives the spec flow from TotalSpecActivity and NewSpecInfoActivity into MainNewActivity's album
 * path against the stub server, with albumAnswers feeding the picked photo. The first test follows
 * one photo through the consent dialog, the upload, the async cutout and the serial number
 * request, until SaveActivity is asked for. The second stops the server at consent so that the
 * upload fails, then restarts it on the same port. It then checks that a later album pick from
 * CameraActivity goes to PictureEditActivity while MainNewActivity starts nothing.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.hardware.Camera
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.documentPhoto.main.SaveActivity
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Job 3: a spec picked in all specs shows its sizes; its album photo goes through consent, upload and making. */
@RunWith(RobolectricTestRunner::class)
class SpecDetailTest : ServerTest() {

    @Test
    fun specDetailLeadsThroughConsentToUploadAndMaking() {
        AppConfig.setGroupResults(mutableListOf())
        val total = launch(TotalSpecActivity::class.java)
        val specs = total.findViewById<RecyclerView>(R.id.speclist)
        waitFor { specs.childCount > 0 }
        specs.getChildAt(0).performClick()
        val detail = next(total, NewSpecInfoActivity::class.java)
        // Opened from the full spec list, the detail carries activity_switch 1; the default of 0
        // would show the extra as missing.
        assertEquals(1, detail.intent.getIntExtra("activity_switch", 0))
        // The first spec must show its name with both its pixel size (295 × 413) and its print
        // size (25 × 35 mm).
        assertTrue(shownTexts(detail).containsAll(listOf("一寸", "295 × 413 px", "25 × 35 mm")))

        // The image permission is granted up front, so the pick goes on without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        detail.findViewById<View>(R.id.pickPhoto).performClick()
        val main = next(detail, MainNewActivity::class.java)
        albumAnswers(main)
        // The consent dialog is recognised by its sure button, which appears only once the album
        // answer has been handled.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.sure) != null }
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(shownTexts(consent.window!!.decorView).containsAll(listOf("一寸", "295 × 413 px")))
        consent.findViewById<View>(R.id.sure).performClick()
        // Upload and making run through several server calls, hence the longer wait.
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity below still
        // returns it.
        waitFor(20_000) { shadowOf(main).peekNextStartedActivity() != null }
        // single() also asserts that exactly one file was uploaded.
        val upload = server.uploads().values.single()
        assertEquals("image/png", upload.contentType)
        // The async cutout request must name the uploaded file's key, which ties making to this
        // upload.
        assertEquals(upload.key, server.requests("cutout_beauty_cut/async").first().json()["key"].asString)
        val save = shadowOf(main).nextStartedActivity
        assertEquals(SaveActivity::class.java.name, save.component!!.className)
        assertEquals(1, save.getParcelableExtra<SpecInfo>("spec")!!.specId)
        // The serial number is requested once, with only that key.
        assertEquals(listOf(upload.key), server.requests("cutout_beauty_cut/serial_number").single().json()["keys"].asJsonArray.map { it.asString })
        assertTrue(save.getParcelableExtra<SerialNumberResult>("serialNumber")!!.serialNumber.isNotEmpty())
    }

    @Test
    fun anUploadThatFailedAtConsentLeavesNoHookForLaterUploads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // A back-facing camera is registered so that CameraActivity has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val detail = specDetail(1)
        detail.findViewById<View>(R.id.pickPhoto).performClick()
        val main = next(detail, MainNewActivity::class.java)
        albumAnswers(main)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.sure) != null }
        // The port is kept so that the restarted server answers at the same address the app
        // already uses.
        val port = server.port()
        server.stop()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        // With the server stopped, tapping sure fails the upload, and the toast shows that the
        // failure was handled.
        waitFor { ShadowToast.getLatestToast() != null } // the upload failed
        server = StubServer.start(port)

        // the user leaves for the camera of a spec and picks a photo there: it goes to the camera's editor
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        val again = specDetail(2)
        again.findViewById<View>(R.id.takePhoto).performClick()
        val camera = next(again, CameraActivity::class.java)
        camera.findViewById<View>(R.id.album).performClick()
        albumAnswers(camera)
        // The camera's album pick goes through the same upload and processing, hence the same long
        // wait.
        waitFor(20_000) { shadowOf(camera).peekNextStartedActivity() != null }
        assertEquals(PictureEditActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
        // MainNewActivity must start nothing: after its upload failed, nothing of it reacts to the
        // camera's pick.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }
}
