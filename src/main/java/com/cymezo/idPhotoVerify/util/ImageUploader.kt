/*
 * Uploads bitmaps and fetches upload parameters, either through RxJava pipelines or with a
 * blocking OkHttp call. requestUploadAddress pulls OssParams from the view's httpHelper and hands
 * them to a callback. uploadJpeg and uploadPng turn a bitmap into bytes and send them through the
 * view's apiService. Their Async variants subscribe for the caller and add the subscription to the
 * given CompositeDisposable so it can be disposed. Failures show a toast and hide the view's
 * progress. executeRequest sends a synchronous PUT through the single lazily built client.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.ui.base.BaseView
import com.readystatesoftware.chuck.ChuckInterceptor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

object ImageUploader {

    /**
     * Null until client() first runs; after that the same instance serves every executeRequest
     * call.
     */
    private var _client: OkHttpClient? = null

    // Shared client, built on first use
    fun client(): OkHttpClient {
        // ChuckInterceptor takes App.instance as its context, so the App must exist before the
        // first call.
        _client = _client ?: OkHttpClient.Builder()
            .addInterceptor(ChuckInterceptor(App.instance)).build()
        return _client!!
    }

    /**
     * On success only action runs, so hiding progress is left to it; only the error path hides
     * progress here.
     */
    fun requestUploadAddress(disposables: CompositeDisposable, view: BaseView, action: (OssParams) -> Unit) {
        disposables.add(view.httpHelper.requestOssParams().map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer()).                subscribe({ response ->
                action(response)
            }, { throwable ->
                ToastUtils.showError(throwable)
                view.hideProgress()
            }))
    }

    fun uploadJpegAsync(disposables: CompositeDisposable,
                        view: BaseView,
                        url: String,
                        image: Bitmap,
                        quality: Int,
                        action: () -> Unit) {
        disposables.add(uploadJpeg(view, url, image, quality)
                .subscribe({ response ->
                    if (!response.isSuccessful) {
                        throw RuntimeException("上传图片失败")
                    }
                    action()
                }, { _ ->
                    ToastUtils.showError(Throwable("上传图片失败"))
                    view.hideProgress()
                }))
    }

    /**
     * Compression happens lazily inside fromCallable, so nothing runs until subscription.
     */
    fun uploadJpeg(view: BaseView, url: String, image: Bitmap, quality: Int = 100): Observable<Response<ResponseBody>> {
        return Observable.fromCallable {
            LogHelper.logAndroid("quality " + quality.toString())
            ImageUtils.compressToBytes(image, Bitmap.CompressFormat.JPEG, quality)
        }.flatMap { byteArray ->
            val requestBody = RequestBody.create(null, byteArray)
            view.apiService.uploadImage(url, requestBody)
                    .compose(ErrorHandler.getSchedulerTransformer())
        }.compose(ErrorHandler.getSchedulerTransformer())
    }

    /**
     * Same flow as uploadJpegAsync, but with PNG bytes.
     */
    fun uploadPngAsync(disposables: CompositeDisposable,
                       view: BaseView,
                       url: String,
                       image: Bitmap,
                       quality: Int,
                       action: () -> Unit) {
        disposables.add(uploadPng(view, url, image, quality)
                .subscribe({ response ->
                    if (!response.isSuccessful) {
                        throw RuntimeException("上传图片失败")
                    }
                    action()
                }, { _ ->
                    ToastUtils.showError(Throwable("上传图片失败"))
                    view.hideProgress()
                }))
    }

    fun uploadPng(view: BaseView, url: String, image: Bitmap, quality: Int = 100): Observable<Response<ResponseBody>> {
        return Observable.fromCallable {
            LogHelper.logAndroid("quality " + quality.toString())
            // PNG is lossless, so Bitmap.compress ignores quality here and the value only appears
            // in the log.
            ImageUtils.compressToBytes(image, Bitmap.CompressFormat.PNG, quality)
        }.flatMap { byteArray ->
            val requestBody = RequestBody.create(null, byteArray)
            view.apiService.uploadImage(url, requestBody)
                    .compose(ErrorHandler.getSchedulerTransformer())
        }.compose(ErrorHandler.getSchedulerTransformer())
    }

    /**
     * Blocks until the response arrives, and IOException from execute propagates unchanged.
     */
    @Throws(IOException::class)
    fun executeRequest(url: String, byteArray: ByteArray, headers: Map<String, String> = emptyMap()): okhttp3.Response {
        val requestBody = RequestBody.create(null, byteArray)
        val builder = Request.Builder().url(url).put(requestBody)
        for ((k, v) in headers) {
            // addHeader appends rather than replaces, so a header the builder already holds gets a
            // second value.
            builder.addHeader(k, v)
        }
        val request = builder.build()
        LogHelper.logAndroid("request start @" + request.method() + " " + url)
        // The end log appears only on success; the caller owns the returned Response and must
        // close its body.
        return client().newCall(request).execute().also {
            LogHelper.logAndroid("request end @" + request.method() + " " + url)
        }
    }
}
