/*
 * Follows one camera permission request from the camera screen. The asking screen must show the
 * app's heading and the camera reason, request exactly CAMERA, and finish on a denial. It must
 * leave a dialog whose 去设置 button opens this app's details page in the system settings.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.util.PermissionGrantActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 20: a screen needing a permission asks for it, explains why, and after a denial sends the user to the system settings. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest : ServerTest() {

    @Test
    fun cameraIsAskedForExplainedAndADenialLeadsToTheSystemSettings() {
        val app = RuntimeEnvironment.getApplication()
        val spec = spec(1)
        val camera = launch(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("spec", spec))
        val ask = next(camera, PermissionGrantActivity::class.java)
        assertTrue(shownTexts(ask).containsAll(listOf("「证件照」需要申请以下权限", camera.getString(R.string.permission_camera))))
        val request = shadowOf(ask).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Denied in the shadow as well, so the state the app checks after the result agrees with
        // the result passed in.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ask.isFinishing)

        val dialog = ShadowDialog.getLatestDialog()
        clickText(dialog.window!!.decorView, "去设置")
        val settings = shadowOf(camera).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this package through a package: URI built from the package
        // name.
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }
}
