/*
 * Checks three rules of making a photo. The first test swaps a TestScheduler in as RxJava's
 * computation scheduler, so retry delays pass only when the test moves the clock; it then counts
 * how often each of two polling chains asks again. The second test refuses a spec from the server
 * and follows the camera screen until the failure toast appears. The third test changes the
 * config's version field by reflection and checks that loading a made photo switches beauty off.
 * The @Before and @After hooks must run in pairs, so that no later test inherits the fake clock.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the making rules are internal to the app module
package com.cymezo.documentPhoto

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.View
import com.cymezo.documentPhoto.main.CheckAlgorithmResult
import com.cymezo.documentPhoto.main.LoadBitmapTask
import com.cymezo.documentPhoto.main.RetryOnError
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.config.AppSettings
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.model.http.SingleSpec
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ResponseFilter
import com.cymezo.idPhotoVerify.util.RetryDelay
import com.idphoto.Beauty
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.concurrent.TimeUnit

/** Rules of the making: the polled task (in progress, then done), the upload-then-make chain's error path, the beauty switch. */
@RunWith(RobolectricTestRunner::class)
class PhotoMakingTest : ServerTest() {
    /**
     * Virtual time: nothing scheduled on it runs until triggerActions or advanceTimeBy is called.
     */
    private val clock = TestScheduler()

    /**
     * Installed before each test, so timed operators that use the default computation scheduler
     * wait on the clock rather than on real time.
     */
    @Before
    fun fastPolls() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    /**
     * Without this reset, later tests in the same run would keep the frozen clock, and their timed
     * waits would never fire.
     */
    @After
    fun resetPolls() = RxJavaPlugins.setComputationSchedulerHandler(null)

    @Test
    fun pollingWaitsWhileInProgressStopsOnAnErrorAndGivesUpInTime() {
        // Each entry pairs a check on the answer with its retry policy, so one test body covers
        // both places that poll.
        val chains = listOf<(Observable<AlgorithmResult>) -> Observable<AlgorithmResult>>(
            { it.flatMap(ResponseFilter).retryWhen(RetryDelay()) }, // AlgorithmRequester
            { it.flatMap(CheckAlgorithmResult).retryWhen(RetryOnError()) }) // MainNewActivity
        for (chain in chains) {
            var polls = 0
            // Each subscription calls the callable again, so polls counts attempts and answer gets
            // the 1-based attempt number. test() subscribes, and triggerActions runs whatever is
            // due at the current virtual time, so the first poll happens at once.
            fun poll(answer: (Int) -> String) = chain(Observable.fromCallable {
                polls++
                App.component.gson.fromJson(answer(polls), AlgorithmResult::class.java)
            }).test().also { clock.triggerActions() }

            // Attempts 1 and 2 answer 482 (still in progress) and attempt 3 succeeds. The asserts
            // expect one poll at once, the second 5 s later and the result after another 5 s.
            val done = poll { if (it < 3) """{"code":482}""" else """{"code":200,"result":[{"key":"k"}]}""" }
            assertEquals(1, polls)
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            assertEquals(2, polls)
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            done.assertValue { it.result!![0].key == "k" }

            polls = 0
            // A 404 carrying an error text fails with that text and is not retried: a minute later
            // there is still only one poll.
            poll { """{"code":404,"error":"规格不存在"}""" }.assertErrorMessage("规格不存在")
            clock.advanceTimeBy(60, TimeUnit.SECONDS)
            assertEquals(1, polls)

            polls = 0
            // The answer is always 482. Polling every 5 s for ten minutes would make about 120
            // polls, so the chain must give up after about 30 polls (roughly two and a half
            // minutes) with the message "482".
            val endless = poll { """{"code":482}""" }
            clock.advanceTimeBy(10, TimeUnit.MINUTES)
            endless.assertError { it.message == "482" }
            // The range allows one poll either way around where the retry count cuts off.
            assertTrue(polls in 29..31)
        }
    }

    @Test
    fun makingRefusedByTheServerTellsTheUserAndOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        // The camera screen needs the permission and a back-facing camera to open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Spec 1 as the server sends it, renumbered to 77, an id the server then refuses.
        val unknown = URL(server.baseUrl() + "specs_by_id/1").readText().replace("\"spec_id\":1,", "\"spec_id\":77,")
        val spec = App.component.gson.fromJson(unknown, SingleSpec::class.java).result!!
        val camera = launch(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("spec", spec))
        camera.findViewById<View>(R.id.takePhoto).performClick()
        // Each round advances the clock a second, so any retry delays elapse while the looper
        // runs.
        waitFor { clock.advanceTimeBy(1, TimeUnit.SECONDS); ShadowToast.getTextOfLatestToast()?.startsWith("图片处理失败") == true }

        assertTrue(ShadowToast.getTextOfLatestToast().contains("规格不存在: 77"))
        // The picture was uploaded once before the refusal. No dialog is left open and no next
        // screen is started.
        assertEquals(1, server.uploads().size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(camera).peekNextStartedActivity())
    }

    @Test
    fun beautyIsSwitchedOffWhenTheEngineIsNotTheVersionTheResultsAreMadeFor() {
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        val key = uploadPicture(ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        val made = App.component.httpService().processNoWait(AlgorithmRequest(1, "", HashMap(), null, false, null, key))
            .map(ResponseBodyExtractor()).blockingFirst()
        // The field is read before the test and restored in finally, because AppConfig.config and
        // PhotoComposer's beauty flag outlive this test.
        val version = AppSettings::class.java.getDeclaredField("version").apply { isAccessible = true }
        val before = version.getInt(AppConfig.config)
        try {
            PhotoComposer.setBeautyEnabled(true)
            LoadBitmapTask(made, true).call()
            assertTrue(PhotoComposer.isBeautyEnabled())
            assertEquals(key, PhotoComposer.getCurrentImageKey())

            // One above the engine's own version, so the two cannot match.
            version.setInt(AppConfig.config, Beauty.BeautyVersion() + 1)
            LoadBitmapTask(made, true).call()
            assertFalse(PhotoComposer.isBeautyEnabled())
        } finally {
            version.setInt(AppConfig.config, before)
            PhotoComposer.setBeautyEnabled(true)
        }
    }
}
