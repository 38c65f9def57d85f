package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * Loads the pictures picked for a feedback, uploads them and sends the feedback (POST feedback).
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
     * The pictures of the feedback being sent; a retry without pictures sends these again.
     */
    private var pictures: List<Bitmap> = emptyList()

    /**
     * Shows the progress while sending; the screen hears of success or of the failure with the
     * feedback, so it can offer a retry. Each picture is first uploaded to its own signed address
     * (original_oss_url), and the feedback carries their keys; a feedback whose pictures are
     * already uploaded is sent as it is.
     */
    fun postFeedback(feedback: Feedback, bitmaps: List<Bitmap> = pictures) {
        val view = view ?: return
        pictures = bitmaps
        view.showMessage("正在提交")
        val withImages = if (feedback.images != null || bitmaps.isEmpty()) {
            Observable.just(feedback)
        } else {
            Observable.fromIterable(bitmaps.toList())
                    .concatMap { bitmap -> uploadPicture(view, bitmap) }
                    .toList()
                    .toObservable()
                    .map { keys -> feedback.apply { images = keys } }
        }
        disposables.add(withImages
                .flatMap { view.httpHelper.feecbackGather(it) }
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnTerminate { this.view?.hideProgress() }
                .subscribe({
                    this.view?.onFeedbackSucceed()
                }, {
                    this.view?.onFeedbackFailed(feedback, it)
                }))
    }

    private fun uploadPicture(view: FeedbackView, bitmap: Bitmap): Observable<String> {
        return view.httpHelper.requestOssParams()
                .map(ResponseBodyExtractor())
                .flatMap { params ->
                    val body = RequestBody.create(null, ImageUtils.compressToBytes(bitmap, Bitmap.CompressFormat.JPEG, 90))
                    view.apiService.uploadImage(params.url!!, body).map { response ->
                        if (!response.isSuccessful) throw RuntimeException("上传图片失败")
                        params.key!!
                    }
                }
    }

    companion object {
        private const val MAX_SIDE = 1080
    }
}
