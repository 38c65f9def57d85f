package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable

/**
 * Loads the pictures picked for a feedback and sends the feedback (POST feedback).
 */
class FeedbackPresenter : BasePresenter<FeedbackView>() {

    /**
     * Decodes the picked picture off the main thread, scaled down so its longer side is at most
     * MAX_SIDE pixels. A failed decode shows a toast and reports null.
     */
    fun handleImageResult(data: Intent?) {
        val uri = data?.data
        val view = view ?: return
        if (uri == null) {
            ToastUtils.showShort("未能获取图片")
            return
        }
        disposables.add(Observable.fromCallable { decode(view, uri) }
                .compose(ErrorHandler.getSchedulerTransformer<Bitmap>())
                .subscribe({
                    this.view?.onLoadImage(it)
                }, {
                    ToastUtils.showError(it)
                    this.view?.onLoadImage(null)
                }))
    }

    private fun decode(view: FeedbackView, uri: Uri): Bitmap {
        val resolver = view.context2.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: throw RuntimeException("图片异常，请重新选择~~")
    }

    /**
     * Shows the progress while sending; the screen hears of success or of the failure with the
     * feedback, so it can offer a retry. Feedback holds only the text and the contact, so the
     * pictures are not sent.
     */
    fun postFeedback(feedback: Feedback, bitmaps: List<Bitmap> = emptyList()) {
        val view = view ?: return
        view.showMessage("正在提交")
        disposables.add(view.httpHelper.feecbackGather(feedback)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnTerminate { this.view?.hideProgress() }
                .subscribe({
                    this.view?.onFeedbackSucceed()
                }, {
                    this.view?.onFeedbackFailed(feedback, it)
                }))
    }

    companion object {
        private const val MAX_SIDE = 1080
    }
}
