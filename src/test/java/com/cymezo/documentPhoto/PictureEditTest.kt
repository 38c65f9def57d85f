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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** Job 5: the ID photo edited (backdrop colour, beauty level, clothes), made by the server, then the preview. */
@RunWith(RobolectricTestRunner::class)
class PictureEditTest : ServerTest() {

    @Test
    fun editedPhotoIsMadeWithTheChoicesAndOpensThePreview() {
        val photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        val key = uploadPicture(ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(photo) // what ImageChecker leaves for the editor: the made photo and the beauty model
        PhotoComposer.setModelBytes(ByteArray(1))
        val spec = spec(1)
        val app = RuntimeEnvironment.getApplication()
        val edit = launch(PictureEditActivity::class.java,
            Intent(app, PictureEditActivity::class.java).putExtra("spec", spec).putExtra("image key", key))

        row(edit.findViewById(R.id.backdropList), 1).findViewById<View>(R.id.item).performClick()
        edit.findViewById<View>(R.id.beautifyTab).performClick()
        row(edit.findViewById(R.id.beautifyList), 0).performClick() // 瘦脸
        val seek = edit.findViewById<SeekBar>(R.id.beautifySeek)
        repeat(3) { seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        edit.findViewById<View>(R.id.clothTab).performClick()
        row(edit.findViewById(R.id.clothList), 0).findViewById<View>(R.id.clothView).performClick()
        waitFor { PhotoComposer.hasBackBitmap() }
        shadowOf(edit).clickMenuItem(R.id.next)
        waitFor { shadowOf(edit).peekNextStartedActivity() != null }

        val preview = shadowOf(edit).nextStartedActivity
        assertEquals(AppConfig.previewActivity.name, preview.component!!.className)
        assertEquals(key, preview.getStringExtra("image key"))
        assertEquals(1, preview.getIntExtra("backNumber", 0))
        assertTrue(preview.getBooleanExtra("clothed", false))
        val made = server.requests("cutout_beauty_cut").single { it.method == "POST" }.json()
        assertEquals("#438EDB", made["backdrop_hex"].asString)
        assertEquals(6, made["key_map"].asJsonObject["facelift"].asInt)
        assertEquals(key, made["key"].asString)
    }
}
