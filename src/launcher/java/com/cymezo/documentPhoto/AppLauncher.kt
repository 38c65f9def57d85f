package com.cymezo.documentPhoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Insets
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import com.cymezo.idPhotoVerify.AppConfig
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

/**
 * The start command (README): starts the app as a phone would, in Robolectric. The server stand-in runs on a
 * free local port and the app's base-URL setting points at it; Robolectric has made the manifest's
 * Application; then the activity of the manifest's MAIN/LAUNCHER filter is set up and resumed. Prints what
 * the first screen shows and writes a picture of it to target/launcher.png. A launcher, not a test: it
 * asserts nothing, and `mvn test` does not run it (only `-Dtest=AppLauncher` does).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val server = StubServer.start(0)
        try {
            val app = RuntimeEnvironment.getApplication()
            AppConfig.config.baseUrl = server.baseUrl()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            println("Application: ${app.javaClass.name}; server: ${server.baseUrl()}")
            println("Launcher: ${intent.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<android.app.Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Robolectric draws no system bars: deliver the status-bar insets a phone's window gives its content
            val top = (24 * activity.resources.displayMetrics.density).toInt()
            val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            content.dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build())
            val end = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            val root = activity.window.decorView
            val texts = mutableListOf<String>()
            val tabs = mutableListOf<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
                if (v is TabLayout) for (i in 0 until v.tabCount) tabs += v.getTabAt(i)?.text?.toString() ?: ""
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            println("Screen texts: $texts")
            if (tabs.isNotEmpty()) println("Tabs: $tabs")
            println("Requests the server answered: ${server.requests().map { it.path }}")
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(System.getProperty("basedir") ?: ".", "target/launcher.png")
            png.parentFile.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${png.absolutePath} (${root.width}x${root.height})")
        } finally {
            server.stop()
        }
    }
}
