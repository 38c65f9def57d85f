/*
 * Drives the photo editor as a user would: a backdrop, a face-slimming level and a cloth are
 * picked, the menu's next item is pressed, and the test then checks the JSON the app posts to make
 * the photo. The run continues through the preview and its pay button, checking the serial-number
 * request and the order the stub server records. A second test closes the editor while the making
 * request is in flight and expects no next screen. Both tests start from editorIntent, which
 * uploads a blank picture and resets and primes PhotoComposer's shared state first.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Job 5: the ID photo edited (backdrop colour, beauty level, clothes), made by the server, then previewed and ordered as composed. */
@RunWith(RobolectricTestRunner::class)
class PictureEditTest : ServerTest() {

    /** The editor's intent for a 60 x 80 photo made for spec 1, as ImageChecker leaves it: the made photo and the beauty model. */
    private fun editorIntent(): Intent {
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        val key = uploadPicture(ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        // The composer's state is shared across tests, so it is reset before the origin bitmap and
        // the one-byte model are set.
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(photo)
        PhotoComposer.setModelBytes(ByteArray(1))
        return Intent(RuntimeEnvironment.getApplication(), PictureEditActivity::class.java).putExtra("spec", spec(1)).putExtra("image key", key)
    }

    @Test
    fun editedPhotoIsMadeWithTheChoicesAndOpensThePreview() {
        val edit = launch(PictureEditActivity::class.java, editorIntent())
        val key = edit.intent.getStringExtra("image key")

        // Backdrop row 1 is picked; the request below must carry "#438EDB" for it.
        row(edit.findViewById(R.id.backdropList), 1).findViewById<View>(R.id.item).performClick()
        edit.findViewById<View>(R.id.beautifyTab).performClick()
        row(edit.findViewById(R.id.beautifyList), 0).performClick() // 瘦脸
        val seek = edit.findViewById<SeekBar>(R.id.beautifySeek)
        // Three right-arrow presses on the seek bar; the request is expected to carry 6 for
        // facelift after them.
        repeat(3) { seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        edit.findViewById<View>(R.id.clothTab).performClick()
        row(edit.findViewById(R.id.clothList), 0).findViewById<View>(R.id.clothView).performClick()
        // The next step is taken only once a composed back bitmap exists.
        waitFor { PhotoComposer.hasBackBitmap() }
        shadowOf(edit).clickMenuItem(R.id.next)
        waitFor { shadowOf(edit).peekNextStartedActivity() != null }

        // Exactly one POST reaches the making endpoint, and it carries the chosen backdrop, level
        // and uploaded key.
        val made = server.requests("cutout_beauty_cut").single { it.method == "POST" }.json()
        assertEquals("#438EDB", made["backdrop_hex"].asString)
        assertEquals(6, made["key_map"].asJsonObject["facelift"].asInt)
        assertEquals(key, made["key"].asString)
        val preview = next(edit, AppConfig.previewActivity)
        preview.findViewById<View>(R.id.pay).performClick()
        waitFor { server.orders().isNotEmpty() }

        // the photo as the editor and preview compose it, clothes included, on each backdrop; the chosen one is ordered
        val composed = server.requests("cutout_beauty_cut/serial_number").single().json()["keys"].asJsonArray.map { it.asString }
        // Four composed keys are listed, one per backdrop. Index 1 matches backdrop row 1, so only
        // that key is ordered.
        assertEquals(4, composed.size)
        val order = server.orders().single()
        assertEquals(listOf(server.host() + "/oss/" + composed[1]), order.urls)
        // The ordered picture is still 60 x 80, the size of the source photo.
        assertEquals(listOf(60, 80), ImageIO.read(server.uploads()[composed[1]]!!.bytes.inputStream()).let { listOf(it.width, it.height) })
        assertEquals("一寸", order.specName)
        assertTrue(order.clothed)
        // The fee is in cents: 1490 is ¥14.90, the same clothed price the save-screen test shows.
        assertEquals(1490, order.fee)
    }

    @Test
    fun closingTheEditorWhileThePhotoIsMadeOpensNoPreview() {
        // Built directly, without launch's insets, because only the activity's lifecycle matters
        // here.
        val edit = Robolectric.buildActivity(PictureEditActivity::class.java, editorIntent()).setup()
        shadowOf(edit.get()).clickMenuItem(R.id.next)
        // Real time is polled because the answer is handed to the main looper, and that looper is
        // not run until after the destroy.
        val end = System.currentTimeMillis() + 10_000 // the main thread, not run here, has not yet heard the answer
        while (server.requests("cutout_beauty_cut").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        edit.pause().stop().destroy()
        // About a second of idling, 50 ms apart, gives a late answer time to arrive after the
        // editor is gone.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }

        assertNull(shadowOf(edit.get()).peekNextStartedActivity())
    }
}
