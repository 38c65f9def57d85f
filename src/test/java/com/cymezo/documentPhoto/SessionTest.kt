package com.cymezo.documentPhoto

import android.view.View
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Job 21: the user key the server issues is sent as a header and renewed when the server says it expired. */
@RunWith(RobolectricTestRunner::class)
class SessionTest : ServerTest() {

    @Test
    fun expiredUserKeyIsRenewedAndTheRequestRetriedWithTheNewKey() {
        val main = launch(MainNewActivity::class.java)
        waitFor { server.requests("app_switch").isNotEmpty() }
        val old = server.users().single().key
        server.expireUserKey(old)

        val mine = mineTab(main)
        waitFor { main.accountManager.get().info != null }
        val fresh = AppConfig.config.userKey
        assertNotEquals(old, fresh)
        assertEquals(listOf(old, fresh), server.requests("OAuth2/info").map { it.headers["User-Key"] })
        assertEquals(fresh, server.users().last().key)
        assertTrue(ShadowLog.getLogs().none { fresh in it.msg }) // stored, but not written to the device log

        mine.findViewById<View>(R.id.upgrade).performClick()
        waitFor { server.requests("version_check").isNotEmpty() }
        assertEquals(fresh, server.requests("version_check").single().headers["User-Key"])
    }
}
