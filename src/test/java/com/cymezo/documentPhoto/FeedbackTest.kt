/*
 * Sends feedback from the mine tab. An album picture is added through the first row of the images
 * list. A one-character text is refused with a length toast, and a padded text with a contact
 * number is then sent. The single recorded feedback is checked for trimmed content, the contact,
 * one image key whose upload is a JPEG, and a nonempty User-Key header on the request.
 */
package com.cymezo.documentPhoto

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 19: feedback text, contact and a picture from the album reach the server. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest : ServerTest() {

    @Test
    fun feedbackWithPictureIsSent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = launch(MainNewActivity::class.java)
        mineTab(main).findViewById<View>(R.id.feedback).performClick()
        val feedback = next(main, FeedbackNewActivity::class.java)

        val images = feedback.findViewById<RecyclerView>(R.id.images)
        row(images, 0).findViewById<View>(R.id.image).performClick()
        albumAnswers(feedback)
        // The list grows from one row to two once the picked picture has been added.
        waitFor { images.adapter!!.itemCount == 2 }
        feedback.findViewById<EditText>(R.id.content).setText("短")
        feedback.findViewById<View>(R.id.submit).performClick()
        assertEquals("反馈内容长度不符合要求", ShadowToast.getTextOfLatestToast())
        // The spaces around this text must be stripped before sending, as the content check below
        // expects.
        feedback.findViewById<EditText>(R.id.content).setText("  保存的照片在相册里找不到  ")
        feedback.findViewById<EditText>(R.id.contact).setText("13800000000")
        feedback.findViewById<View>(R.id.submit).performClick()
        waitFor { feedback.isFinishing }

        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
        val sent = server.feedback().single()
        assertEquals("保存的照片在相册里找不到", sent["content"].asString)
        assertEquals("13800000000", sent["contact"].asString)
        val key = sent["images"].asJsonArray.single().asString
        assertEquals("image/jpeg", server.uploads()[key]!!.contentType)
        assertTrue(server.requests("feedback").single().headers["User-Key"]!!.isNotEmpty())
    }
}
