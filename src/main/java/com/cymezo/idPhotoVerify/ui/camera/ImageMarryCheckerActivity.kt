/*
 * An abstract camera screen that lets the user pick an album image and sends it through
 * ImageChecker. It then asks the server to create a wedding-photo job and polls for the result,
 * retrying every 3 seconds while the job is reported unfinished. Once the job is done, it
 * downloads two bitmaps into PhotoComposer and opens MarriedPictureEditActivity. Control runs
 * onActivityResult, then afterCheckAction, createWedding, getMakeImage, fetchImages and finally
 * the editor. Every request is added to the shared disposables, and ImageChecker is released in
 * onDestroy.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Handler
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.BeautifyMarryItem
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.WeddingResponse
import com.cymezo.idPhotoVerify.model.http.WeddingRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.edit.MarriedPictureEditActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.Callable

abstract class ImageMarryCheckerActivity : BaseActivity(), CameraView2 {

    protected open val needFinishAfterPermissionDenied: Boolean = true //在存储权限被拒绝后是否要退出

    private fun onAlbumPermissionGranted() {
        MobclickAgent.onEvent(this, CountClick.CameraAlbum.key)
        chooseImage()
    }

    fun chooseFromAlbum() { //从相册里选图
        // The rationale callback does nothing. Denial shows the settings dialog and, when
        // needFinishAfterPermissionDenied is true, also leaves the screen.
        permissionHelper.requestPermission(requestCode = RequestCodes.STORAGE_READ_REQUEST, permission = Manifest.permission.READ_EXTERNAL_STORAGE, onGranted = ::onAlbumPermissionGranted, onRationale = {}, onDenied = {
            showToSettingDialog(getString(R.string.permission_read))
            if (needFinishAfterPermissionDenied) {
                // Subclasses that override the flag to false stay on this screen after a denial.
                this.onBackPressed()
            }
        }, message = getString(R.string.permission_read))
    }

    /**
     * Forwarded unchanged as the "spec" extra to both PictureEditActivity and
     * MarriedPictureEditActivity.
     */
    protected var spec: MarrySpec? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 2222 is handled here; every other result goes to the
        // superclass.
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            ImageChecker.init(disposables)
            ImageChecker.handleImageRequestMarry(this, data)
            // The callback takes the checked image key, submits it with beautifyItems, and starts
            // polling with the returned task_id, which is asserted non-null. It clears itself
            // after its first run, so a later check does not start a second job through it.
            ImageChecker.afterCheckAction = { key ->
                disposables.add(
                        httpHelper.createWedding(WeddingRequest(key, beautifyItems, false))
                                .map(ResponseBodyExtractor())
                                .compose(ErrorHandler.getSchedulerTransformer())
                                .subscribe({ data ->
                                    getMakeImage(key, data.task_id!!)
                                }
                                , { e ->
                                    ToastUtils.showError(e)
                                    // A failed job creation shows the error and hides progress,
                                    // and no polling starts.
                                    hideProgress()
                                }))
                ImageChecker.afterCheckAction = null
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the superclass teardown, so ImageChecker is released only once this screen is
        // being destroyed.
        ImageChecker.release()
    }

    override fun startDoodleActivity(imageKey: String, originKey: String?) {
        val intent = Intent(this, PictureEditActivity::class.java)
        intent.putExtra("spec", this.spec)
        intent.putExtra("image key", imageKey)
        this.startActivity(intent)
    }

    override fun showErrorDialog(message: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(message)
                .build()
                .show()
    }

    fun fetchImages(imageKey: String, weddingResponse: WeddingResponse, taskid: String) {
        // The download runs through the scheduler transformer. The message appears on subscribe,
        // and doOnTerminate hides progress after either success or error.
        disposables.add(Observable.fromCallable(WeddingImageSaver(weddingResponse))
                .compose(ErrorHandler.getSchedulerTransformer<Unit>())
                .doOnSubscribe { showMessage("正在获取处理结果") }
                .doOnTerminate { hideProgress() }
                .subscribe({ LogHelper.logAndroid("成功")
                    // This is reached only after both bitmaps have been stored in PhotoComposer.
                    val intent = Intent(this, MarriedPictureEditActivity::class.java)
                    intent.putExtra("spec", this.spec)
                    intent.putExtra("image key", imageKey)
                    intent.putExtra("taskid", taskid)
                    startActivity(intent)
                }, ImageFetchErrorHandler))
    }

    fun getMakeImage(imageKey: String, taskid: String) {
        this.disposables.add(this.httpHelper.getWeddingResult(taskid)
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer<WeddingResponse>())
                .subscribe({
                    // Success requires code 200 and a null error. A response that carries an error
                    // shows it as a toast and hides progress.
                    if (it.code == 200 && it.error == null) {
                        fetchImages(imageKey, it, taskid)
                    } else if (it.error != null) {
                        ToastUtils.showError(Throwable(it.error))
                        hideProgress()
                    }
                }, RetryOnIncompleteHandler(this, imageKey, taskid)))
    }

    /**
     * This is the poll error consumer. It retries only failures whose message contains "制作未完成",
     * with no limit on the number of retries, and any other failure shows a toast and hides
     * progress.
     */
    open class RetryOnIncompleteHandler(private val activity: ImageMarryCheckerActivity, private val key: String, private val taskId: String) : Consumer<Throwable> {
        class RetryRunnable(private val handler: RetryOnIncompleteHandler) : Runnable {
            override fun run() {
                handler.activity.getMakeImage(handler.key, handler.taskId)
            }
        }

        override fun accept(throwable: Throwable) {
            val shouldRetry = throwable.message?.contains("制作未完成") == true
            if (!shouldRetry) {
                ToastUtils.showError(throwable)
                activity.hideProgress()
            } else {
                // Handler() binds to the looper of the thread calling accept. After 3000 ms,
                // RetryRunnable calls getMakeImage again with the same key and task id.
                val handler = Handler()
                handler.postDelayed(RetryRunnable(this), 3000)
            }
        }
    }

    /**
     * Two identical beautify settings are read each time createWedding builds its request. Because
     * the list is mutable, any change made before the check finishes is what gets sent.
     */
    val beautifyItems = mutableListOf(
            BeautifyMarryItem(complexion = 2,
                    red = 2, capped_at_1 = 1,
                    blemish_delete = 2, thinnish = 0,
                    all_look = 2, beautify = 1),
            BeautifyMarryItem(complexion = 2,
                    red = 2, capped_at_1 = 1,
                    blemish_delete = 2, thinnish = 0,
                    all_look = 2, beautify = 1))

    class WeddingImageSaver(private val response: WeddingResponse) : Callable<Unit> {
        override fun call() {
            saveResultImages()
        }

        private fun saveResultImages() {
            // This runs on the worker thread as the Callable. Both loads block, and a null result
            // throws, which sends the error to ImageFetchErrorHandler.
            PhotoComposer.marryBeauty = ImageLoadRequest.loadBitmap(response.result!!.image_url)
            PhotoComposer.marryBase = ImageLoadRequest.loadBitmap(response.result!!.not_fair_image_url)
        }
    }

    object ImageFetchErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // It only shows a toast and logs the error, because hiding progress is already done by
            // doOnTerminate in fetchImages.
            ToastUtils.showLong("图片获取失败 " + throwable.localizedMessage)
            LogHelper.logAndroid(throwable.localizedMessage)
        }
    }
}
