/*
 * Builds a one-shot image load through chained setters: a url or a local path with an optional
 * size, a placeholder, an error drawable and callbacks, then into. into runs the download or file
 * decode inside an Observable shaped by ErrorHandler's scheduler transformer, adds the
 * subscription to the CompositeDisposable, and writes the result to the ImageView. The companion's
 * blocking OkHttp helpers use the app component's ossClient for url loads and for saving a
 * download to a file.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.Request
import okio.Okio
import java.io.File
import java.io.IOException

/**
 * into adds its subscription to this container and sets the field to null when the stream
 * terminates, so a later into call on the same request shows only the placeholder.
 */
class ImageLoadRequest(var disposable: CompositeDisposable?, private val animate: Boolean = true) {
    private var url: String? = null
    private var path: String? = null
    private var width: Int? = null
    private var height: Int? = null
    private var placeholder: Drawable? = null
    private var errorCallback: ((Throwable) -> Unit)? = null
    private var errorDrawable: Drawable? = null
    private var doneCallback: (() -> Unit)? = null

    fun withDoneCallback(callback: (() -> Unit)?): ImageLoadRequest {
        doneCallback = callback
        return this
    }

    fun setSource(path: String, width: Int? = null, height: Int? = null): ImageLoadRequest {
        this.path = path
        this.width = width
        this.height = height
        return this
    }

    fun withPlaceholder(drawable: Drawable): ImageLoadRequest {
        this.placeholder = drawable
        return this
    }

    fun withUrl(url: String): ImageLoadRequest {
        this.url = url
        return this
    }

    /** Shows the placeholder, then loads the bitmap (from the url if set, else from the local path) into the view. */
    fun into(imageView: ImageView) {
        placeholder?.let {
            imageView.setImageDrawable(it)
        }
        disposable?.let {
            // A url takes precedence over a path. With no url, path must have been set through
            // setSource, or the !! throws inside the callable and the error branch runs instead.
            it.add(Observable.fromCallable { if (url != null) loadBitmap(url!!) else BitmapUtils.decodeSampledFile(path!!, width, height) }
                    .compose(ErrorHandler.getSchedulerTransformer()).doOnTerminate { disposable = null }.subscribe({ bitmap ->
                        imageView.setImageBitmap(bitmap)
                        if (animate) {
                            val anim = AnimationUtils.loadAnimation(App.instance, R.anim.dialog_show)
                            imageView.startAnimation(anim)
                        }
                        // Runs only on success, never after an error.
                        doneCallback?.invoke()

                    }, { error ->
                        errorDrawable?.let { imageView.setImageDrawable(errorDrawable) }
                        // errorCallback fires only when handleError itself throws, and it receives
                        // that thrown Throwable, so errors that handleError absorbs never reach
                        // the callback.
                        try {
                            ErrorHandler.handleError(error)
                        } catch (t: Throwable) {
                            LogHelper.logAndroid(t.localizedMessage)
                            errorCallback?.invoke(t)
                        }
                    }))
        }
    }

    /**
     * Each call replaces both values, and either one may be null.
     */
    fun withError(errorDrawable: Drawable? = null, errorCallback: ((Throwable) -> Unit)?): ImageLoadRequest {
        this.errorCallback = errorCallback
        this.errorDrawable = errorDrawable
        return this
    }

    companion object {

        @Throws(IOException::class)
        fun loadBitmap(url: String): Bitmap {
            val bytes = fetchBytes(url)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        /** Downloads the resource at [url] and writes it to the file [filename]. */
        @Throws(IOException::class, NullPointerException::class)
        fun downloadTo(url: String, filename: String) {
            // A non-success status closes the response and throws before any file is opened.
            val request: Request = Request.Builder()
                    .url(url)
                    .build()

            val call = App.component.ossClient().newCall(request)
            val response = call.execute()
            if (!response.isSuccessful) {
                response.close()
                throw RuntimeException("图片保存失败")
            }
            // Opening the sink creates or truncates the file at filename.
            val sink = Okio.buffer(Okio.sink(File(filename)))
            try {
                sink.writeAll(response.body()!!.source())
            } finally {
                // Runs even if the write fails, closing the file sink first and then the response.
                sink.closeQuietly()
                response.close()
            }

        }

        @Throws(IOException::class)
        fun fetchBytes(url: String) : ByteArray {
            val request: Request = Request.Builder()
                    .url(url)
                    .build()

            val okHttp = App.component.ossClient()
            val response = okHttp.newCall(request).execute()
            // bytes() reads the entire body into memory and closes it, and a null body becomes a
            // RuntimeException.
            return response.body()?.bytes() ?: throw RuntimeException("empty response body")
        }
    }
}
