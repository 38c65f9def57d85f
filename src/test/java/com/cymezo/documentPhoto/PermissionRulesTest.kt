/*
 * Pins down how the app's permission helper handles camera, write-storage and read-storage
 * requests, and checks that every screen needing one of them offers the system app-details
 * settings once a denial is final. A request either opens PermissionGrantActivity ("asked") or
 * answers at once. A refusal is simulated on that screen, and the rationale flag decides whether
 * it counts as final. The second test first makes all three denials final, then opens each screen
 * with the data it needs and clicks whichever settings button its dialog shows.
 */
package com.cymezo.documentPhoto

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResponse
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.model.http.MarryResponse
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraFigureActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraMarryActivity
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackNewActivity
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity
import com.cymezo.idPhotoVerify.ui.spec.FigureListActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.cymezo.idPhotoVerify.util.PermissionGrantActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.URL

/** The permission rules the camera, album and save screens rest on: when a denial is final, and what each screen then offers. */
@RunWith(RobolectricTestRunner::class)
class PermissionRulesTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each request code is paired with the permission it asks for, and both tests iterate over all
     * three.
     */
    private val requests = listOf(1001 to CAMERA, 1002 to WRITE_EXTERNAL_STORAGE, 1003 to READ_EXTERNAL_STORAGE)

    /** What a newly opened screen's request for [permission] gets at once: "settings", or "asked" when the asking screen opens. */
    private fun request(code: Int, permission: String): String {
        AppConfig.config.run { cameraPermission = 0; savePhotoPermission = 0; storagePermission = 0 } // a new process remembers nothing in memory
        // Stays "asked" when no callback runs synchronously, which means the asking screen was
        // started instead.
        var answer = "asked"
        // CropPreviewActivity serves only as a host for its permissionHelper.
        launch(CropPreviewActivity::class.java).permissionHelper
            .requestPermission(code, permission, { answer = "granted" }, { answer = "denied" }, { answer = "settings" }, "why")
        return answer
    }

    /** The user refuses on the asking screen just opened; [forGood] ticks "don't ask again". */
    private fun refuse(permission: String, forGood: Boolean) {
        val asking = shadowOf(app).nextStartedActivity
        assertEquals(PermissionGrantActivity::class.java.name, asking.component!!.className)
        // After a denial, a false rationale flag makes Android treat the denial as final; true
        // means the app may ask again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, !forGood)
        val screen = launch(PermissionGrantActivity::class.java, asking)
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(permission), asked.requestedPermissions.toList())
        // The grant screen receives the denial directly through its result callback.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Drains every activity start queued on the application, so the next request's check sees
        // only its own.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    @Test
    fun aDeniedPermissionIsAskedAgainUntilRefusedForGoodThenOnlyTheSettingsAreOffered() {
        for ((code, permission) in requests) {
            // The permission is used as the assertion message, so a failure names which of the
            // three broke.
            assertEquals(permission, "asked", request(code, permission))
            refuse(permission, forGood = false)
            assertEquals(permission, "asked", request(code, permission))
            refuse(permission, forGood = true)
            assertEquals(permission, "settings", request(code, permission))
            // A final denial must not start the asking screen again.
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun everyCameraAlbumAndSaveScreenSendsAFinalDenialToTheSystemSettings() {
        // All three denials are made final before any screen is opened.
        for ((code, permission) in requests) {
            request(code, permission)
            refuse(permission, forGood = true)
        }
        val gson = App.component.gson
        val spec = spec(1)
        // The wedding and figure specs are read straight from the stub server and parsed with the
        // app's Gson to get the objects the screens expect as extras.
        val marry = gson.fromJson(URL(server.baseUrl() + "wedding_photo/spec").readText(), MarryResponse::class.java).data!!.spec
        val figure = gson.fromJson(URL(server.baseUrl() + "body/specs").readText(), FigureResponse::class.java).result!![0]
        // A paid order gives the save-photos screen something to save.
        val order = newOrder().also { server.markPaid(it) }
        // open launches a screen with optional extras, and click taps a view and returns the same
        // activity for chaining.
        fun <T : Activity> open(type: Class<T>, extra: (Intent) -> Intent = { it }) = launch(type, extra(Intent(app, type)))
        fun Activity.click(id: Int) = apply { findViewById<View>(id).performClick() }
        // Each entry pairs a name with a builder that opens its screen, so the loop opens the
        // screens one at a time.
        val screens = listOf<Pair<String, () -> Activity>>(
            "camera" to { open(CameraActivity::class.java) { it.putExtra("spec", spec) } },
            "camera album" to { open(CameraActivity::class.java) { it.putExtra("spec", spec) }.click(R.id.album) },
            "marriage camera" to { open(CameraMarryActivity::class.java) { it.putExtra("spec", marry) } },
            "marriage album" to { open(CameraMarryActivity::class.java) { it.putExtra("spec", marry) }.click(R.id.album) },
            "figure camera" to { open(CameraFigureActivity::class.java) { it.putExtra("spec", figure) } },
            "figure album" to { open(CameraFigureActivity::class.java) { it.putExtra("spec", figure) }.click(R.id.album) },
            "all specs, marriage" to { open(TotalSpecActivity::class.java).also { specs ->
                val groups = specs.findViewById<RecyclerView>(R.id.groupList)
                @Suppress("UNCHECKED_CAST") val list = (groups.adapter as BaseListAdapter<GroupResult>).list
                waitFor { list.any { it.group_name == "结婚照" } }
                row(groups, list.indexOfFirst { it.group_name == "结婚照" }).performClick()
                row(specs.findViewById(R.id.speclist), 0).performClick()
            } },
            "figure list" to { open(FigureListActivity::class.java).also { row(it.findViewById(R.id.specList), 0).performClick() } },
            "compliance check" to { open(DetectActivity::class.java) { it.putExtra("spec", spec) } },
            "crop" to { open(CropPreviewActivity::class.java).click(R.id.pick) },
            "change background" to { open(ChangeBackgroundActivity::class.java).click(R.id.pick) },
            "feedback" to { open(FeedbackNewActivity::class.java).also { row(it.findViewById(R.id.images), 0).findViewById<View>(R.id.image).performClick() } },
            "save photos" to { open(ExtractPicActivity::class.java) { it.putExtra("order id", order) }.click(R.id.save) },
            "spec for a photo" to { open(MainNewActivity::class.java) { it.putExtra("spec", spec) } },
        )
        for ((name, open) in screens) {
            // Resetting makes getLatestDialog return the dialog this screen shows rather than an
            // earlier one.
            ShadowDialog.reset()
            open()
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            val texts = shownTexts(dialog)
            // Screens show one of two dialogs: one with a 去设置 button, and one with 跳转系统设置界面 whose
            // positive button leads to settings.
            if ("去设置" in texts) clickText(dialog, "去设置")
            else if ("跳转系统设置界面" in texts) dialog.findViewById<View>(android.R.id.button1).performClick()
            ShadowLooper.idleMainLooper()
            // The message includes the dialog's texts, so a failure shows what the screen offered
            // instead.
            assertEquals("$name: $texts", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity?.action)
            // Clears the queue so the next screen's check sees only its own start.
            while (shadowOf(app).nextStartedActivity != null) Unit
        }
    }
}
