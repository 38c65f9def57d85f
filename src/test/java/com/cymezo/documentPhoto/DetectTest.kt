/*
 * Runs the compliance check twice from spec 1's detail screen, with pictures decoded through the
 * PhoneBitmapFactory shadow. A 295×413 album picture is uploaded as a JPEG, checked once by the
 * server and passes, and a share dialog is shown. The second picture fails. Its detail list shows
 * the spec's values next to the measured 100×100 size, and the same result button then leads to
 * the camera for spec 1.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectDetailActivity
import com.cymezo.idPhotoVerify.view.dialog.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job 16: the photo compliance check from the spec detail: picked photos checked by the server for the spec, the verdicts, the detail list. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneBitmapFactory::class])
class DetectTest : ServerTest() {

    @Test
    fun pickedPhotosAreCheckedAgainstTheSpecAndFailuresListed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val detail = specDetail(1)
        detail.findViewById<View>(R.id.detectPhoto).performClick()
        val screen = next(detail, DetectActivity::class.java)
        albumAnswers(screen, 295, 413)
        // The wait on loadMore comes before the request is read, so the check has been sent by the
        // time single() runs.
        waitFor { screen.findViewById<View>(R.id.loadMore).isShown }

        val checked = server.requests("check_specification").single().json()
        assertEquals(1, checked["photo_type"].asInt)
        assertEquals("image/jpeg", server.uploads()[checked["image_key"].asString]!!.contentType)
        assertTrue(shownTexts(screen).containsAll(listOf("检测通过，照片合格", "继续检测另一张照片")))
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)

        // After a pass, the result button starts another check in the same screen. After the fail
        // below, the same button opens the camera instead.
        screen.findViewById<View>(R.id.resultButton).performClick()
        albumAnswers(screen)
        waitFor { shownTexts(screen).containsAll(listOf("检测不通过，照片不合格", "去拍合格的证件照")) }
        screen.findViewById<View>(R.id.loadMore).performClick()
        val list = next(screen, DetectDetailActivity::class.java)
        assertTrue(shownTexts(list).containsAll(listOf("295 × 413 px", "25 × 35 mm", "jpg", "像素尺寸 100×100", "不通过", "通过")))
        screen.findViewById<View>(R.id.resultButton).performClick()
        assertEquals(1, next(screen, CameraActivity::class.java).intent.getParcelableExtra<Spec>("spec")!!.photoParams.specId)
    }
}
