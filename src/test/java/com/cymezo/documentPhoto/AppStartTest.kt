/*
 * Checks start-up on a fresh launch of the main screen: the application class is DocumentPhotoApp,
 * the app switch request reaches the server, the four tab labels are shown, and the stored user
 * key is that of the server's only user.
 */
package com.cymezo.documentPhoto

import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest : ServerTest() {

    @Test
    fun launcherShowsTabsAndFetchesUserKeyAndSwitches() {
        assertTrue(RuntimeEnvironment.getApplication() is DocumentPhotoApp)
        val activity = launch(MainNewActivity::class.java)
        waitFor { server.requests("app_switch").isNotEmpty() }
        assertTrue(shownTexts(activity).containsAll(listOf("首页", "我的照片", "全部规格", "我的")))
        assertEquals(server.users().single().key, AppConfig.config.userKey)
    }
}
