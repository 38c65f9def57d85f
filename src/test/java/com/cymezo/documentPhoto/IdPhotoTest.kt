/*
 * Drives the ID-photo path under Robolectric against the stub server from ServerTest. A spec's
 * detail screen opens the camera screen, a shot or an album pick is uploaded, the server is asked
 * to make the photo, and the editor is started with the spec and the image key. The app's polling
 * runs on RxJava's computation scheduler, which setup swaps for a TestScheduler so the tests move
 * time by hand. The handler is cleared after each test, so later tests get the default scheduler
 * again.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 4: the ID photo taken with the camera or picked from the album, uploaded, made by the server, handed to the editor. */
@RunWith(RobolectricTestRunner::class)
class IdPhotoTest : ServerTest() {
    /**
     * Virtual clock for computation-scheduler timers: a timer of n seconds fires only after
     * advanceTimeBy has moved the clock n seconds in total.
     */
    private val clock = TestScheduler()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun fastPolls() {
        // Installed before each test launches any screen, so every later lookup of the computation
        // scheduler returns clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Granted up front so the camera and album actions go ahead without the permission-asking
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Robolectric reports no cameras unless one is registered; id 0, facing back, gives the
        // camera screen a back camera.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    @After
    fun resetPolls() = RxJavaPlugins.setComputationSchedulerHandler(null)

    /** Runs until the editor opens, moving the poll clock on; returns the editor's intent. */
    private fun editorOf(activity: Activity): Intent {
        // Each check moves the clock one second so pending polls can fire; peek leaves the intent
        // queued for the next line to take.
        waitFor { clock.advanceTimeBy(1, TimeUnit.SECONDS); shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The camera screen, opened by the camera button of the spec's detail screen. */
    private fun cameraFor(specId: Int): CameraActivity {
        val detail = specDetail(specId)
        detail.findViewById<View>(R.id.takePhoto).performClick()
        return next(detail, CameraActivity::class.java)
    }

    @Test
    fun shotIsUploadedMadeForTheSpecAndOpensTheEditor() {
        // Spec 1's id must reach both the editor intent and the make request's user_size, checked
        // below.
        val camera = cameraFor(1)
        camera.findViewById<View>(R.id.takePhoto).performClick()
        val editor = editorOf(camera)

        assertEquals(PictureEditActivity::class.java.name, editor.component!!.className)
        assertEquals(1, editor.getParcelableExtra<Spec>("spec")!!.photoParams.specId)
        val key = editor.getStringExtra("image key")!!
        // The shot is uploaded as PNG under the same key the editor receives.
        assertEquals("image/png", server.uploads()[key]!!.contentType)
        // Only the POST to this path carries the JSON body; other matching requests are polls of
        // the same task.
        val made = server.requests("cutout_beauty_cut/async").first { it.method == "POST" }.json()
        assertEquals(key, made["key"].asString)
        assertEquals(1, made["user_size"].asInt)
    }

    @Test
    fun closingTheCameraWhileThePhotoIsMadeStopsItsPolls() {
        // the server's two polled tasks: the cut-out of the original, then the photo made for the spec
        for (poll in listOf("origin_beauty_result", "cutout_beauty_cut/async/")) {
            val detail = specDetail(1)
            detail.findViewById<View>(R.id.takePhoto).performClick()
            // Built through an ActivityController instead of next() so the test can drive pause,
            // stop and destroy itself.
            val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
            camera.get().findViewById<View>(R.id.takePhoto).performClick()
            // Stops as soon as the first poll reaches the server, so the task is still unfinished
            // when the camera closes.
            waitFor { clock.advanceTimeBy(1, TimeUnit.SECONDS); server.requests(poll).isNotEmpty() } // answered "in progress"
            camera.pause().stop().destroy()
            // After destroy, 20 steps of 5 seconds give 100 virtual seconds, plus about 1 s of
            // real sleep, for any leftover subscription to poll or start the editor.
            repeat(20) { clock.advanceTimeBy(5, TimeUnit.SECONDS); ShadowLooper.idleMainLooper(); Thread.sleep(50) }

            // Only the one poll from before the close is allowed; nothing may be polled
            // afterwards.
            assertEquals(1, server.requests(poll).size)
            assertNull(shadowOf(camera.get()).peekNextStartedActivity())
        }
    }

    @Test
    fun albumPictureIsUploadedAndOpensTheEditor() {
        val camera = cameraFor(2)
        camera.findViewById<View>(R.id.album).performClick()
        albumAnswers(camera)
        val editor = editorOf(camera)

        assertEquals(PictureEditActivity::class.java.name, editor.component!!.className)
        val key = editor.getStringExtra("image key")!!
        // An album picture is sent once to origin_beauty_async, and its key is the one handed to
        // the editor.
        assertEquals(key, server.requests("origin_beauty_async").single().json()["key"].asString)
        // user_size follows the chosen spec, here 2.
        assertEquals(2, server.requests("cutout_beauty_cut/async").first { it.method == "POST" }.json()["user_size"].asInt)
    }
}
