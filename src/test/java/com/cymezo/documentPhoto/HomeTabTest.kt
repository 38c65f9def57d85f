/*
 * Exercises the home tab with RxJava's computation scheduler replaced by a TestScheduler, so the
 * announcement carousel moves only when the test advances that clock. The carousel is checked for
 * its ticks, for pausing under a held finger, for opening the touched ad in a web page, and for
 * resuming after a hand swipe. The web page's link handling and its back call are checked along
 * the way. Other steps and tests cover the search and all-specs buttons, the keyword search, the
 * all-specs groups, an ad row rebound to an ad without a link, and the failure texts with their
 * retry.
 */
package com.cymezo.documentPhoto

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.documentPhoto.main.MainHomeFragment
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.main.AdAdapter
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Job 2: the home tab's announcements, search and "all specs" buttons, the keyword search and the all-specs groups. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest : ServerTest() {

    /**
     * Restores the real computation scheduler after each test, because the handler set in the
     * first test is global to RxJava.
     */
    @After
    fun realClock() = RxJavaPlugins.setComputationSchedulerHandler(null)

    @Test
    fun homeSearchesSpecsAndOpensAllSpecGroups() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val main = launch(MainNewActivity::class.java)
        val ads = main.findViewById<RecyclerView>(R.id.adList)
        // The wait holds until the ad list's adapter reports Int.MAX_VALUE rows.
        waitFor { ads.adapter?.itemCount == Int.MAX_VALUE }
        // Exactly one adver request is made, and it asks for type announcement.
        assertEquals("announcement", server.requests("adver").single().query["type"])
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainHomeFragment>().single()
        // Eight seconds bring the carousel to ad 2. Later, a 4-second advance after a swipe to ad
        // 1 also brings it to 2, so each 4 seconds move one ad.
        clock.advanceTimeBy(8, TimeUnit.SECONDS)
        waitFor { home.currentPosition == 2 }
        // The main looper is idled for a second so the scroll to ad 2 settles before the touch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // A finger held on the shown ad (its picture takes the touch) stops the advance; lifted, it opens the ad.
        val x = ads.width / 2f
        // The down event lands at x = width / 2, the middle of the shown ad's picture.
        touch(ads, MotionEvent.ACTION_DOWN, x, 0)
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        // Four seconds passed with the finger down, and the position is still 2.
        assertEquals(2, home.currentPosition)
        // The up event comes 50 ms after the down at the same spot, so it counts as a tap on the
        // ad.
        touch(ads, MotionEvent.ACTION_UP, x, 50)
        ShadowLooper.idleMainLooper()
        val ad = shadowOf(main).nextStartedActivity
        assertEquals(PhotoWebActivity::class.java.name, ad.component!!.className)
        assertTrue(ad.getStringExtra("url")!!.endsWith("/pages/announcement/1"))
        // the page's "back" reaches the app on the WebView's bridge thread; the screen goes back on the UI thread
        val page = launch(PhotoWebActivity::class.java, ad)
        // a link to the photo storage opens in a page of its own, and not in this one as well
        val web = page.findViewById<WebView>(R.id.webView)
        val stored = "https://photos.oss-cn-hangzhou.aliyuncs.com/1.jpg"
        // Earlier started activities are cleared so that nextStartedActivity below returns the
        // page the override starts.
        shadowOf(page).clearNextStartedActivities()
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(stored)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
        assertEquals(stored, shadowOf(page).nextStartedActivity.getStringExtra("url"))
        // backNative runs on a plain thread that is joined, so the call has returned before the
        // checks. The page is still not finishing until the main looper runs what backNative
        // posted.
        Thread { page.backNative() }.apply { start(); join() }
        assertFalse(page.isFinishing)
        ShadowLooper.idleMainLooper()
        assertTrue(page.isFinishing)
        // Swiped back by hand to ad 1, the next tick goes on from there to ad 2.
        touch(ads, MotionEvent.ACTION_DOWN, 10f, 0)
        touch(ads, MotionEvent.ACTION_MOVE, 30f, 0)
        // This move covers a full list width, dragging the list back by one ad, from 2 to 1.
        touch(ads, MotionEvent.ACTION_MOVE, 30f + ads.width, 100)
        // The finger then rests until 1500 ms and lifts there. The release therefore has no speed
        // for a fling, and the list settles by where it was dragged.
        touch(ads, MotionEvent.ACTION_MOVE, 30f + ads.width, 1500)
        touch(ads, MotionEvent.ACTION_UP, 30f + ads.width, 1500)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, (ads.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals(2, home.currentPosition)

        main.findViewById<View>(R.id.middle).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.more).performClick()
        val totalIntent = shadowOf(main).nextStartedActivity
        assertEquals(TotalSpecActivity::class.java.name, totalIntent.component!!.className)

        val search = launch(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.keyword).setText("一寸")
        search.findViewById<View>(R.id.searchButton).performClick()
        waitFor { shownTexts(search).any { it.startsWith("一寸") } }
        // The keyword travels in the path, so each recorded path is URL-decoded before it is
        // compared with specs/一寸.
        assertTrue(server.requests("specs/").any { URLDecoder.decode(it.path, "UTF-8") == "specs/一寸" })
        search.findViewById<View>(R.id.title).performClick()
        val detail = shadowOf(search).nextStartedActivity
        assertEquals(NewSpecInfoActivity::class.java.name, detail.component!!.className)
        // Tapping the first result's title opens the spec detail for spec id 1.
        assertEquals(1, detail.getParcelableExtra<Spec>("spec")!!.photoParams.specId)

        // The group results are set to an empty list before the screen starts.
        AppConfig.setGroupResults(mutableListOf())
        val total = launch(TotalSpecActivity::class.java, totalIntent)
        val groups = total.findViewById<RecyclerView>(R.id.groupList)
        // Five groups are listed, and the four group names and two spec names below are shown
        // before any scrolling.
        waitFor { groups.adapter?.itemCount == 5 }
        assertTrue(shownTexts(total).containsAll(listOf("常用尺寸", "证件", "考试报名", "职业形象照", "一寸", "二寸")))
        // After scrolling to the fifth group, its wedding photo spec is shown, and exactly one
        // wedding_photo/spec request has been made.
        groups.scrollToPosition(4)
        waitFor { shownTexts(total).contains("结婚照") }
        assertEquals(1, server.requests("wedding_photo/spec").size)
    }

    @Test
    fun anAdRowShowingAnAdWithoutLinkOpensNoLinkOfTheAdItShowedBefore() {
        val app = RuntimeEnvironment.getApplication()
        val opened = mutableListOf<String>()
        // The listener receives the ad's second constructor argument, and the second ad has null
        // there.
        val adapter = AdAdapter(app, listOf(Ad(null, "https://ad.example/1"), Ad(null, null))).apply { setItemClickListener { opened += it } }
        val row = adapter.onCreateViewHolder(FrameLayout(app), 0)
        // One row holder is bound to ad 0 and then to ad 1, and is clicked after each bind. The
        // click after the rebind must not send the first ad's link again.
        for (position in 0..1) {
            adapter.onBindViewHolder(row, position)
            row.itemView.findViewById<View>(R.id.image).performClick()
        }
        assertEquals(listOf("https://ad.example/1"), opened)
    }

    /** A touch of the list at [x] across its middle, [after] ms into the gesture. */
    private fun touch(list: RecyclerView, action: Int, x: Float, after: Long) {
        // Each event takes the current uptime as its down time and adds after to get its event
        // time. The y coordinate is always the list's vertical middle.
        val start = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + after, action, x, list.height / 2f, 0))
    }

    @Test
    fun searchAndAllSpecsTellWhyNothingIsListedAndRetry() {
        val search = launch(SearchActivity::class.java)
        search.findViewById<View>(R.id.searchButton).performClick()
        assertEquals("请输入要搜索的规格", ShadowToast.getTextOfLatestToast())
        search.findViewById<EditText>(R.id.keyword).setText("xyz")
        search.findViewById<View>(R.id.searchButton).performClick()
        waitFor { shownTexts(search).contains("没有找到您要的证件照规格") }

        // The port is kept so the stub can later be restarted at the address the app already uses.
        val port = server.port()
        server.stop()
        search.findViewById<View>(R.id.searchButton).performClick()
        waitFor { shownTexts(search).contains("网络连接失败，请刷新重试~") }
        AppConfig.setGroupResults(mutableListOf())
        val total = launch(TotalSpecActivity::class.java)
        waitFor { shownTexts(total).contains("网络连接失败，请刷新重试~") }

        // server is reassigned, so the stub restarted on the same port is the one read from here
        // on.
        server = StubServer.start(port)
        // Tapping the failure text itself makes the all-specs screen ask the server again.
        clickText(total.window.decorView, "网络连接失败，请刷新重试~")
        waitFor { shownTexts(total).contains("常用尺寸") }
    }
}
