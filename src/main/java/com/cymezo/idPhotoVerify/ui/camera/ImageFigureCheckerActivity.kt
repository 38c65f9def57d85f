/*
 * Takes a photo from the album or from a result, checks it with ImageChecker, sends it with the
 * current spec to a figure request, then loads the returned pose picture and opens an editor.
 * chooseFromAlbum asks for storage-read permission before choose calls chooseImage.
 * onActivityResult arms ImageChecker.afterCheckAction, which posts the request and hands the
 * response to fetchImages. The spec field is shared by the request and by the extras of both
 * editors. Subscriptions are collected in disposables, and ImageChecker is released in onDestroy.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.app.Activity
import android.content.Intent
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.FigureRequest
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.PicResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.edit.FigurePictureEditActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.requestPermission
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.functions.Action

abstract class ImageFigureCheckerActivity : BaseActivity(), CameraView2 {

    /**
     * If null, spec?.spec_id.toString() yields the string "null", and that is what the figure
     * request carries.
     */
    protected var spec : FigureResult? = null

    protected open val needFinishAfterPermissionDenied = true

    private fun choose() {
        MobclickAgent.onEvent(this@ImageFigureCheckerActivity, CountClick.CameraAlbum.key)
        chooseImage()
    }

    private fun permissionHost(): BaseActivity = this

    /**
     * A plain denial does nothing. A permanent denial shows a dialog pointing to settings. A grant
     * logs an analytics event and then calls chooseImage.
     */
    fun chooseFromAlbum() {
        // handlers: granted, denied, permanently denied
        requestPermission(permissionHost(), RequestCodes.STORAGE_READ_REQUEST, "android.permission.READ_EXTERNAL_STORAGE",
                { choose() },
                {},
                { showToSettingDialog(getString(R.string.permission_read)) },
                getString(R.string.permission_read))
    }

    /**
     * Any exception in the callable, including the !! on a null result, ends in the error branch.
     * doOnTerminate hides the progress on both success and failure.
     */
    fun fetchImages(imageKey: String, picResponse: PicResponse) {
        disposables.add(Observable.fromCallable {
            val result = picResponse.result!!
            PhotoComposer.setFigureBitmap(ImageLoadRequest.loadBitmap(result.pose_pic))
        }.compose(ErrorHandler.getSchedulerTransformer())
                .doOnTerminate(Action { hideProgress() })
                .subscribe(
                        {
                            LogHelper.instance.logAndroid("成功")
                            // The pose bitmap reaches the editor through PhotoComposer, not the
                            // intent. Only the spec and the image key travel as extras.
                            val intent = Intent(this, FigurePictureEditActivity::class.java)
                            intent.putExtra("spec", spec)
                            intent.putExtra("image key", imageKey)
                            startActivity(intent)
                        },
                        { throwable ->
                            ToastUtils.instance.showShort("图片获取失败 " + throwable.localizedMessage)
                            LogHelper.instance.logAndroid(throwable.localizedMessage)
                        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2222 with RESULT_OK is handled here. Every other result goes to super.
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            ImageChecker.init(disposables)
            ImageChecker.handleImageRequest(this, data)
            // The action receives the checked image key as it. It sets itself to null after
            // subscribing, so one check triggers at most one request.
            ImageChecker.afterCheckAction = {
                disposables.add(
                        httpHelper.requestFigure(FigureRequest(it, spec?.spec_id.toString())).map(ResponseBodyExtractor())
                                .compose(ErrorHandler.getSchedulerTransformer())
                                .doOnSubscribe { showMessage("正在获取处理结果") }
                                .subscribe(
                                        { picResponse ->
                                            fetchImages(it, picResponse)
                                        },
                                        { e ->
                                            ToastUtils.instance.showError(e)
                                            // Hidden here only on error. On success, fetchImages
                                            // hides the progress when the picture load terminates.
                                            hideProgress()
                                        }))

                ImageChecker.afterCheckAction = null
            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy, so ImageChecker's state does not outlive this activity.
        ImageChecker.release()
    }

    /**
     * Uses the same spec and image-key extras as fetchImages, but opens PictureEditActivity
     * instead.
     */
    override fun startDoodleActivity(imageKey: String, originKey: String?) {
        val intent = Intent(this, PictureEditActivity::class.java)
        intent.putExtra("spec", spec)
        intent.putExtra("image key", imageKey)
        this.startActivity(intent)
    }

    override fun showErrorDialog(message: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(message)
                .build().show()
    }
}
