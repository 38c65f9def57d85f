/*
 * Turns a picked photo into a processed ID photo. The bitmap is decoded from the gallery, uploaded
 * to an address the server hands out, and run through two polled server tasks before the result
 * image is downloaded. Control passes by callbacks: handleImageRequest → detect → getUploadAddress
 * → upOriginalImage → makeCutPhoto → originAigc → originAigcResult → getAigcResult → makeResult →
 * fetchImages, which opens the doodle screen. The singleton carries state between these steps in
 * image, quality, spec and disposables, so init must run first. The two optional callbacks stop
 * the chain early, at the decoded bitmap or at the uploaded key.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.google.gson.Gson
import com.idphoto.Beauty
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.AigcTaskResult
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.model.http.CustomParams
import com.cymezo.idPhotoVerify.model.http.ImageKey
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.edit.BeautifyItems
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ImageUploader
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.trackClick
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * All callers share one object, so two flows running at once overwrite each other's image and
 * quality.
 */
object ImageChecker {
    /**
     * When set, a decoded gallery bitmap is handed here instead of starting the upload, and the
     * progress dialog is hidden first.
     */
    var onGotBitmap: ((bitmap: Bitmap) -> Unit)? = null
    /**
     * When set, it receives the upload key once the original image is stored, and the server
     * processing from makeCutPhoto onward is skipped.
     */
    var afterCheckAction: ((key: String) -> Unit)? = null
    private var hdResult: Int = -1
    private var hd: Long = 0
    /**
     * Compression quality passed to the uploader. Each detect variant overwrites it, and release
     * puts it back to 100.
     */
    private var quality = 100

    /**
     * Bitmap waiting for upload. The upload steps read it with !!, so a detect call must have
     * stored a non-null bitmap first.
     */
    private var image: Bitmap? = null
    /**
     * Only the two-argument init sets this. getAigcResult dereferences it with !!, so it must be
     * non-null by that step, and release leaves it in place.
     */
    private var spec: Spec? = null
    /**
     * Every request is added here. While it is null, before init or after release, the entry
     * points build and subscribe nothing.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Call this before any request, so that subscriptions have a container and getAigcResult has a
     * spec.
     */
    fun init(spec: Spec?, disposables: CompositeDisposable) {
        this.spec = spec
        this.disposables = disposables
    }

    /**
     * Leaves spec untouched, so a spec from an earlier two-argument call still applies.
     */
    fun init(disposables: CompositeDisposable) {
        this.disposables = disposables
    }

    /**
     * Clears only image, disposables and quality. The callbacks and spec stay set for the next
     * use.
     */
    fun release() {
        image = null
        disposables = null
        quality = 100
    }

    /**
     * 获取上传地址后上传原图
     */

    fun getUploadAddressJpeg(view: CameraView2) {
        // This is the only start of the JPEG upload path, and it is reached from detectcrop.
        disposables?.run {
            ImageUploader.requestUploadAddress(this, view) { params ->
                upOriginalImageJpeg(view, params)
            }
        }
    }

    /**
     * The returned OssParams carries both the URL the image is written to and the key that every
     * later server step uses.
     */
    fun getUploadAddress(view: CameraView2) {
        disposables?.run {
            ImageUploader.requestUploadAddress(this, view) { params ->
                upOriginalImage(view, params)
            }
        }
    }


    /**
     * Decodes a picked gallery image, then either hands it to onGotBitmap or starts the detect
     * upload chain.
     */
    fun handleImageRequest(view: CameraView2, data: Intent?) {
        // A missing Intent, a missing URI or an unresolvable path all end in the same short toast
        // below.
        val filePath: String? = data?.data?.let { getPathFromUri(it) }
        if (filePath.isNullOrEmpty()) {
            ToastUtils.showShort("未能获取图片")
        } else {
            disposables?.add(
                    Observable.fromCallable {
                        // Bounds of 2500 by 2500 limit the sampled size of large photos.
                        // rotateByExif then orients the pixels. A failed decode throws, so the
                        // error consumer shows the message.
                        BitmapUtils.decodeSampledFile(
                                filePath, 2500, 2500
                        )?.let {
                            BitmapUtils.rotateByExif(filePath, it)
                        } ?: throw RuntimeException("图片异常，请重新选择~~")
                    }.compose(ErrorHandler.getSchedulerTransformer())
                            .doOnSubscribe { view.showProgress("图片制作中...") }
                            .subscribe({ bitmap ->
                                if (onGotBitmap == null) {
                                    // The progress dialog stays up here. The later server steps
                                    // hide it on failure or at the end of fetchImages.
                                    detect(view, bitmap)
                                } else {
                                    view.hideProgress()
                                    onGotBitmap?.invoke(bitmap)
                                }
                            }, {
                                ToastUtils.showLong("图片加载失败 " + it.localizedMessage)
                                LogHelper.logAndroid(it.localizedMessage)
                                view.hideProgress()
                            })
            )
        }
    }

    /**
     * Same as handleImageRequest, except that without onGotBitmap it continues through
     * detectcrop1, which records no click.
     */
    fun handleImageRequestMarry(view: CameraView2, data: Intent?) {
        val filePath: String? = data?.data?.let { getPathFromUri(it) }
        if (filePath.isNullOrEmpty()) {
            ToastUtils.showShort("未能获取图片")
        } else {
            disposables?.add(
                    Observable.fromCallable {
                        BitmapUtils.decodeSampledFile(
                                filePath!!, 2500, 2500
                        )?.let {
                            BitmapUtils.rotateByExif(filePath, it)
                        } ?: throw RuntimeException("图片异常，请重新选择~~")
                    }.compose(ErrorHandler.getSchedulerTransformer())
                            .doOnSubscribe { view.showProgress("图片制作中...") }
                            .subscribe({ bitmap ->
                                if (onGotBitmap == null) {
                                    detectcrop1(view, bitmap)
                                } else {
                                    view.hideProgress()
                                    onGotBitmap?.invoke(bitmap)
                                }
                            }, {
                                ToastUtils.showLong("图片加载失败 " + it.localizedMessage)
                                LogHelper.logAndroid(it.localizedMessage)
                                view.hideProgress()
                            })
            )
        }
    }

    /**
     * Resolves a content URI through the MediaStore DATA column. If the query yields a cursor, its
     * outcome is returned even when it is null, and the cursor is closed in finally. The
     * file-scheme fallback is reached only when the query returns no cursor.
     */
    private fun getPathFromUri(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = App.instance.applicationContext.contentResolver?.query(uri, projection, null, null, null)
        cursor?.run {
            return try {
                if (moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))  // 获取图片路径
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            } finally {
                close()
            }
        }
        // For a file URI with no cursor, the URI's own path is returned as the file path.
        if (uri.scheme == "file") {
            return uri.path!!
        }
        return null
    }

    /**
     * Stores the bitmap and quality, then takes the JPEG upload path without tracking a click.
     */
    fun detectcrop(view: CameraView2, bitmap: Bitmap?, quality: Int = 100) {
        this.quality = quality
        image = bitmap
        getUploadAddressJpeg(view)
    }

    /**
     * Tracks the click with id "10", stores the bitmap and quality, then takes the PNG upload
     * path.
     */
    fun detect(view: CameraView2, bitmap: Bitmap?, quality: Int = 100) {
        trackClick("10")
        this.quality = quality
        image = bitmap
        getUploadAddress(view)
    }

    /**
     * Differs from detect only in that it tracks no click.
     */
    fun detectcrop1(view: CameraView2, bitmap: Bitmap?, quality: Int = 100) {
        this.quality = quality
        image = bitmap
        getUploadAddress(view)
    }

    /**
     * Uploads image as PNG to params.url. On success, params.key either goes to afterCheckAction
     * or starts server processing.
     */
    private fun upOriginalImage(view: CameraView2, params: OssParams) {
        disposables?.run {
            ImageUploader.uploadPngAsync(this, view, params.url!!, image!!, quality) {
                if (afterCheckAction == null) makeCutPhoto(view, params.key!!) else afterCheckAction!!(params.key!!)
            }
        }
    }

    /**
     * Same as upOriginalImage, but the image is encoded as JPEG.
     */
    private fun upOriginalImageJpeg(view: CameraView2, params: OssParams) {
        disposables?.run {
            ImageUploader.uploadJpegAsync(this, view, params.url!!, image!!, quality) {
                if (afterCheckAction == null) makeCutPhoto(view, params.key!!) else afterCheckAction!!(params.key!!)
            }
        }
    }

    /**
     * Resets PhotoComposer before fetchImages later fills it through setModelBytes and
     * setOriginBack.
     */
    private fun makeCutPhoto(view: CameraView2, imageKey: String) {
        PhotoComposer.reset()

        originAigc(view, imageKey)
    }

    /**
     * 提交原图处理任务
     */
    private fun originAigc(view: CameraView2, imageKey: String) {
        // Submits the uploaded key as a cut task. Only a returned task_id leads on to polling;
        // otherwise the dialog is hidden and a failure toast is shown.
        disposables?.run {
            add(view.getApi().cutPhoto(ImageKey(imageKey)).map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe {

                        view.showProgress("图片处理中……")
                    }
                    .subscribe(
                            { result ->
                                if (result.task_id != null) {
                                    originAigcResult(view, result.task_id!!, imageKey)
                                } else {
                                    view.hideProgress()
                                    ToastUtils.showLong("图片处理失败 ")
                                }
                            },
                            {
                                view.hideProgress()
                                ToastUtils.showLong("图片处理失败 " + it.localizedMessage)
                                LogHelper.logAndroid(it.localizedMessage)
                            }
                    ))
        }
    }


    /**
     * 请求算法，制作证件照
     */
    private fun getAigcResult(view: CameraView2, pic_name: String, originKey: String) {
        disposables?.run {
            val request: AlgorithmRequest
            // A specId of 0 means a custom size built from photoParams. Every fileSize and pxSize
            // element must hold an integer. Otherwise toInt throws here, before any request is
            // sent. A null fileSize entry is sent as null.
            if (spec!!.photoParams.specId == 0) {
                request = AlgorithmRequest(
                        app_secret = "",
                        keyMap = BeautifyItems.buildKeyMap(),
                        backdrop_hex = null,
                        has_support = false,
                        custom_params = CustomParams(
                                listOf(
                                        spec!!.photoParams.fileSize[0]?.toInt(),
                                        spec!!.photoParams.fileSize[1]?.toInt()
                                ),

                                dpi = spec!!.photoParams.dpi,
                                photoFormat = spec!!.photoParams.format!!,
                                pxSize = listOf(
                                        spec!!.photoParams.pxSize[0].toInt(),
                                        spec!!.photoParams.pxSize[1].toInt()
                                ),
                                background_color = spec!!.photoParams.backgroundColor,
                                specName = spec!!.photoParams.specName
                        ), key = pic_name

                )
            } else {
                // A preset spec is sent only by its id as user_size, with no custom_params.
                request = AlgorithmRequest(
                        user_size = spec!!.photoParams.specId,
                        app_secret = "",
                        keyMap = BeautifyItems.buildKeyMap(),
                        backdrop_hex = null,
                        has_support = false,
                        key = pic_name

                )
            }

            // The key sent is pic_name from the cut task. The original upload key is only carried
            // through to the doodle screen.
            add(view.getApi().algorithm(request).map(ResponseBodyExtractor()).compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe {

                        view.showProgress("图片处理中……")
                    }
                    .subscribe(
                            { result ->
                                if (result.task_id != null) {
                                    // makeResult receives the task id to poll, then pic_name, then
                                    // the original key. The last two are passed on to
                                    // startDoodleActivity.
                                    makeResult(view, result.task_id!!, pic_name, originKey)
                                } else {
                                    view.hideProgress()
                                    ToastUtils.showLong("图片处理失败 " + result.error)
                                }
                            },
                            {
                                view.hideProgress()
                                ToastUtils.showLong("图片处理失败 " + it.localizedMessage)

                                LogHelper.logAndroid(it.localizedMessage)
                            }
                    ))
        }
    }

    /**
     * 查询算法结果，失败后进行重试
     */
    private fun makeResult(view: CameraView2, taskId: String, picName: String, imageKey: String) {
        // This counter is local to the call, so each polling run counts on its own. It starts at 1
        // and must stay under 30, which allows at most 29 retries, each 5 seconds after a "482"
        // failure. That is about 145 seconds of waiting before the error reaches the subscriber.
        var retryDelay = 1
        disposables?.run {
            add(view
                    .getApi().algorithmResult(taskId)
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .flatMap(AlgorithmResultChecker)
                    .retryWhen { attempts ->
                        attempts.flatMap { throwable ->
                            if (throwable.message == "482" && retryDelay < 30) {
                                retryDelay++
                                Observable.timer(5L, TimeUnit.SECONDS)
                            } else {
                                // Any other error, including a network failure, ends retryWhen at
                                // once and goes to the error consumer below.
                                Observable.error(throwable)
                            }
                        }
                    }
                    .subscribe(
                            { result ->
                                if (result.code == 200) {
                                    fetchImages(result, view, picName, imageKey)
                                } else {
                                    view.hideProgress()
                                    ToastUtils.showLong("图片处理失败 " + result.error)
                                }
                            },
                            {
                                view.hideProgress()
                                ToastUtils.showLong("图片处理失败 " + it.localizedMessage)

                                LogHelper.logAndroid(it.localizedMessage)
                            }
                    ))
        }
    }

    /**
     * 完成后下载处理结果图片
     */
    private fun fetchImages(result: AlgorithmResult, view: CameraView2, picName: String, imageKey: String) {
        // beautyIntermediateResult must be Base64 text. The decoded bytes become the composer's
        // model data.
        val decode = Base64.decode(result.beautyIntermediateResult, Base64.DEFAULT)

        PhotoComposer.setModelBytes(decode)

        LogHelper.logAndroid(AppConfig.instance.getVersion().toString())
        LogHelper.logAndroid(Beauty.BeautyVersion().toString())
        // When the app's configured version differs from the Beauty library's version, beauty is
        // switched off in the composer. Nothing in this method switches it back on.
        if (AppConfig.instance.getVersion() != Beauty.BeautyVersion()) PhotoComposer.setUseBeauty(false)
        disposables?.run {
            add(
                    Observable
                            .fromCallable {
                                // Only the first entry of result.result is used. Its URL is
                                // downloaded inside fromCallable, so the load happens on
                                // subscription, and the bitmap also becomes the composer's
                                // original background.
                                ImageLoadRequest.loadBitmap(result.result!![0].imageUrl!!).apply {
                                    PhotoComposer.setOriginBack(this)
                                }
                            }
                            .compose(ErrorHandler.getSchedulerTransformer())
                            .doOnSubscribe {
                                view.showProgress("正在获取处理结果")
                            }
                            .doOnTerminate {
                                // Hides the dialog whenever the stream ends, in addition to the
                                // consumers' own calls.
                                view.hideProgress()
                            }
                            .subscribe(
                                    {
                                        view.hideProgress()
                                        // picName comes from the cut task and imageKey from the
                                        // original upload.
                                        view.startDoodleActivity(picName, imageKey)

                                    },
                                    {
                                        view.hideProgress()
                                        ToastUtils.showLong("图片获取失败 " + it.localizedMessage)
                                        LogHelper.logAndroid(it.localizedMessage)
                                    }
                            )
            )
        }
    }


    /**
     * Turns a polled result into a success or a Throwable for retryWhen. Code 482, or error text
     * containing 制作, becomes a Throwable whose message is the code, yet only the message "482" is
     * retried. For example, code 200 with such error text gives the message "200", which ends
     * polling. Other failures carry the error text as the message.
     */
    private object AlgorithmResultChecker : Function<AlgorithmResult, Observable<AlgorithmResult>> {
        override fun apply(t: AlgorithmResult): Observable<AlgorithmResult> {
            LogHelper.logAndroid(Gson().toJson("ssss" + t))
            return if (t.code == 200 && t.error == null) {
                Observable.just(t)
            } else if (t.code == 482 || (t.error != null && t.error!!.contains("制作"))) {
                Observable.error(Throwable(t.code.toString()))
            } else {
                Observable.error(Throwable(t.error))
            }
        }
    }

    /**
     * 轮询原图处理任务结果，失败后进行重试
     */
    private fun originAigcResult(view: CameraView2, task: String, imageKey: String) {
        // Follows the same schedule as makeResult: at most 29 retries, 5 seconds apart, on the
        // message "482", counted per call.
        var retryDelay = 1
        disposables?.run {
            add(view
                    .getApi().aigcTask(task)
                    .map(ResponseBodyExtractor())
                    .flatMap(AigcTaskChecker)
                    .retryWhen { attempts ->
                        attempts.flatMap { throwable ->
                            if (throwable.message == "482" && retryDelay < 30) {
                                retryDelay++
                                Observable.timer(5L, TimeUnit.SECONDS)
                            } else {
                                Observable.error(throwable)
                            }
                        }
                    }
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .subscribe(
                            { result ->
                                if (result.code == 200) {
                                    // Both pic_name and pic_url must be present, though only
                                    // pic_name is sent to the algorithm step. imageKey is passed
                                    // along for the doodle screen.
                                    if (result.pic_name != null && result.pic_url != null) {
                                        getAigcResult(view, result.pic_name!!, imageKey)
                                    } else {
                                        view.hideProgress()
                                        ToastUtils.showLong("图片处理失败 ")
                                    }
                                } else {
                                    view.hideProgress()
                                    ToastUtils.showLong("图片处理失败 " + result.error)
                                }
                            },
                            {
                                view.hideProgress()
                                ToastUtils.showLong("图片处理失败 " + it.localizedMessage)

                                LogHelper.logAndroid(it.localizedMessage)
                            }
                    ))
        }
    }

    /**
     * Sorts cut-task results the same way AlgorithmResultChecker sorts algorithm results, but
     * without the logging.
     */
    private object AigcTaskChecker : Function<AigcTaskResult, Observable<AigcTaskResult>> {
        override fun apply(t: AigcTaskResult): Observable<AigcTaskResult> {
            return if (t.code == 200 && t.error == null) {
                Observable.just(t)
            } else if (t.code == 482 || (t.error != null && t.error!!.contains("制作"))) {
                Observable.error(Throwable(t.code.toString()))
            } else {
                Observable.error(Throwable(t.error))
            }
        }
    }
}
