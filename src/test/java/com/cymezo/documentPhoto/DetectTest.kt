package com.cymezo.documentPhoto

import android.Manifest
import android.content.Intent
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
import org.robolectric.shadows.ShadowDialog

/** Job 16: the photo compliance check: a picked photo checked by the server for a spec, the verdict, the detail list. */
@RunWith(RobolectricTestRunner::class)
class DetectTest : ServerTest() {

    @Test
    fun pickedPhotoIsCheckedAgainstTheSpecAndItsFailuresListed() {
        val app = RuntimeEnvironment.getApplication()
        val spec = spec(1)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = launch(DetectActivity::class.java, Intent(app, DetectActivity::class.java).putExtra("spec", spec))
        albumAnswers(screen)
        waitFor { screen.findViewById<View>(R.id.loadMore).isShown }

        val checked = server.requests("check_specification").single().json()
        assertEquals(1, checked["photo_type"].asInt)
        assertEquals("image/png", server.uploads()[checked["image_key"].asString]!!.contentType)
        assertTrue(shownTexts(screen).containsAll(listOf("检测不通过，照片不合格", "去拍合格的证件照")))
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
        screen.findViewById<View>(R.id.loadMore).performClick()
        val detail = next(screen, DetectDetailActivity::class.java)
        assertTrue(shownTexts(detail).containsAll(listOf("295 × 413 px", "25 × 35 mm", "jpg", "像素尺寸 100×100", "不通过")))
        assertTrue("通过" !in shownTexts(detail))
        screen.findViewById<View>(R.id.resultButton).performClick()
        assertEquals(1, next(screen, CameraActivity::class.java).intent.getParcelableExtra<Spec>("spec")!!.photoParams.specId)
    }
}
