package com.cymezo.documentPhoto

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Insets
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.documentPhoto.wxapi.WXPayEntryActivity
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberResult
import com.cymezo.idPhotoVerify.model.http.SingleSpec
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.mine.SelfFragment
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.util.PrefsStore
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import java.util.concurrent.TimeUnit

/** Base of the tests: the server stand-in on a free port, the app's base-URL setting pointing at it. */
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        AppConfig.config.baseUrl = server.baseUrl()
    }

    /** The app's settings store is one object for the whole run, made with the first test's application: each test starts it empty, as on a new install
     *  (and without the user key the application read from it at its start). */
    @Before
    fun emptySettingsStore() {
        (PrefsStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(null) as SharedPreferences).edit().clear().commit()
        AppConfig.config.userKey = ""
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
    fun shownTexts(activity: Activity): List<String> = shownTexts(activity.window.decorView)

    /** The texts the user sees under [root], e.g. a dialog's window.decorView. */
    fun shownTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** Clicks the view showing [text] under [root], e.g. a dialog's button: clickText(dialog.window!!.decorView, "确定"). */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }

    /** The row at [position] of a list, scrolled into view and laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The main screen's "mine" tab, selected, and the view of its page. */
    fun mineTab(main: MainNewActivity): View {
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        waitFor { main.supportFragmentManager.fragments.any { it is SelfFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<SelfFragment>().single().requireView()
    }

    /** The screen [from] started next, checked to be a [type] and launched with its intent (main-looper time runs on). */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        waitFor { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    /** The detail screen of spec [id], as the all-specs list opens it. */
    fun specDetail(id: Int): NewSpecInfoActivity = launch(NewSpecInfoActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), NewSpecInfoActivity::class.java).putExtra("spec", spec(id)).putExtra("activity_switch", 1))

    /** The spec [id] as the server gives it. */
    fun spec(id: Int): Spec =
        App.component.gson.fromJson(URL(server.baseUrl() + "specs_by_id/$id").readText(), SingleSpec::class.java).result!!

    /** A photo made for [specId] through the app's own calls (upload, cut-out, serial number), as the photo screens make it. */
    fun madePhoto(specId: Int): SerialNumberResult {
        val api = App.component.httpService()
        val key = uploadPicture(ByteArray(64))
        api.processNoWait(AlgorithmRequest(specId, "", HashMap(), null, false, null, key)).map(ResponseBodyExtractor()).blockingFirst()
        return api.prepareSerialNumber(SerialNumberRequest(listOf(key))).map(ResponseBodyExtractor()).blockingFirst().result!!
    }

    /** The key of [bytes] uploaded as the app uploads a picture: a signed address from the server, then the PUT. */
    fun uploadPicture(bytes: ByteArray): String {
        val oss = App.component.httpService().requestOssParams().map(ResponseBodyExtractor()).blockingFirst()
        App.component.ossClient().newCall(Request.Builder().url(oss.url!!).put(RequestBody.create(null, bytes)).build()).execute().close()
        return oss.key!!
    }

    /** The id of a new, unpaid order of a photo made for [specId], ordered as the app orders it. */
    fun newOrder(specId: Int = 1): String = App.component.httpService()
        .createEleOrder(ConfirmOrderRequest(madePhoto(specId).serialNumber, true, 0, "", false))
        .map(ResponseBodyExtractor()).blockingFirst().orderId!!

    /** WeChat answers a payment with [errCode]: its PayResp reaches the app's WXPayEntryActivity as the WeChat app sends it. */
    fun wechatAnswers(errCode: Int) = wechatSends(PayResp().apply { this.errCode = errCode }, WXPayEntryActivity::class.java)

    /** WeChat sends [resp] (a payment or login answer) to the app's [entry] activity, as the WeChat app sends it. */
    fun wechatSends(resp: BaseResp, entry: Class<out Activity>) {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            content = "weixin://sendresp?appid=" + AppConfig.config.wechatAppId
            this.bundle = bundle
        })
        Robolectric.buildActivity(entry, shadowOf(app).nextStartedActivity).setup()
    }

    /** The album, opened by [activity] for a result, answers with a [width] x [height] PNG picture file. */
    fun albumAnswers(activity: Activity, width: Int = 100, height: Int = 100) {
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).nextStartedActivity
        val file = File(activity.cacheDir, "picked.png")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
