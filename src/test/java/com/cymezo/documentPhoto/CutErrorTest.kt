/*
 * Checks both dialogs of CutErrorHandler. The editor is opened on an image key the server has no
 * file for, so making the photo fails with the server's reason, and a retry sends the making
 * request again. The handler is then called directly with a download failure to check the message
 * it shows for that case.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ImageLoadException
import com.cymezo.idPhotoVerify.ui.edit.CutErrorHandler
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException

/** CutErrorHandler: a failed making shows the server's reason and retries; a failed download says the queue is long. */
@RunWith(RobolectricTestRunner::class)
class CutErrorTest : ServerTest() {

    private fun dialogTexts() = shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun failedMakingOffersARetryAndAFailedDownloadItsOwnMessage() {
        // PhotoComposer is reset and given a 60×80 origin before launch, so the editor starts from
        // this picture and not from one a former test left behind.
        PhotoComposer.reset()
        PhotoComposer.setOriginBack(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888))
        val spec = spec(1)
        val edit = launch(PictureEditActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PictureEditActivity::class.java)
            .putExtra("spec", spec).putExtra("image key", "img-gone"))
        shadowOf(edit).clickMenuItem(R.id.next)
        waitFor { "制作失败" in dialogTexts() }

        assertTrue(dialogTexts().any { it.startsWith("图片不存在: img-gone") })
        val made = server.requests("cutout_beauty_cut").size
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "重试")
        // Waiting on the request count and the dialog together makes sure the dialog checked below
        // is the one raised by the retry.
        waitFor { server.requests("cutout_beauty_cut").size == made + 1 && "制作失败" in dialogTexts() }
        assertEquals("#FFFFFF", server.requests("cutout_beauty_cut").last().json()["backdrop_hex"].asString)

        // The backdrop passed here matches the backdrop_hex the retried request carried.
        CutErrorHandler(edit, spec, "#FFFFFF", HashMap<String, Int>(), {}).invoke(ImageLoadException(IOException("reset")))
        assertTrue(dialogTexts().containsAll(listOf("图片下载失败", "排队制作人数较多请刷新或稍后再试")))
    }
}
