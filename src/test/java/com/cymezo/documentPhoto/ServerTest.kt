package com.cymezo.documentPhoto

import android.app.Activity
import android.content.Intent
import android.graphics.Insets
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import com.cymezo.idPhotoVerify.AppConfig
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** Base of the tests: the server stand-in on a free port, the app's base-URL setting pointing at it. */
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        AppConfig.config.baseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Sets the activity up and resumes it, then gives its content the status-bar insets a phone's window gives. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        val top = (24 * activity.resources.displayMetrics.density).toInt()
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            ?.dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build())
        return activity
    }

    /** Runs the main looper until the app's background requests have answered and [done] holds. */
    fun waitFor(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The texts the user sees on the activity's screen. */
    fun shownTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }
}
