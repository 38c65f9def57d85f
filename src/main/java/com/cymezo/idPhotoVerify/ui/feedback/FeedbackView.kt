/*
 * Contract for a feedback screen: submission results, a possibly null loaded bitmap, loading
 * dismissal, and a submit entry point.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface FeedbackView: BaseView {
    fun onFeedbackSucceed()
    fun onFeedbackFailed(feedback: Feedback, e:Throwable)
    fun hideLoading()
    fun onLoadImage(bitmap: Bitmap?)

    fun postFeedback(feedback: Feedback)
}
