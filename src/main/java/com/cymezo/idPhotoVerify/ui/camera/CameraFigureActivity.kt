/*
 * Runs the figure-photo camera. It asks for the camera permission, keeps the CameraPreview in step
 * with the activity lifecycle, and turns a shot into an upright bitmap. The bitmap goes to
 * ImageChecker with a one-shot afterCheckAction, so the uploaded key comes back into
 * requestFigure, whose response goes to fetchImages with the same key. The spec field is read from
 * the intent in initUI and feeds the title, the cover's pixel size and the figure request.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.FigureRequest
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.util.CameraUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.CameraPreview
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_camera.*

/**
 * The figure-photo (形象照) camera. A shot or a picked photo is uploaded, the figure service makes
 * the pose picture, and FigurePictureEditActivity opens with it.
 */
class CameraFigureActivity : ImageFigureCheckerActivity(), CameraView, CameraPreview.CameraCallback {

    private var presenter: CameraPresenter? = null

    override val needFinishAfterPermissionDenied = false

    override fun getViewId(): Int = R.layout.activity_camera

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no spec at this point, the title falls back to the camera_camera_title string.
        setTitle(spec?.name ?: getString(R.string.camera_camera_title))
    }

    override fun initUI() {
        // The starter puts the figure spec under "spec"; the cover is sized to its pixel size.
        spec = intent.getParcelableExtra<FigureResult>("spec")

        // The presenter is attached before loadLatestImage so that it has a view to report to.
        presenter = CameraPresenter().apply {
            attachView(this@CameraFigureActivity)
            loadLatestImage()
        }

        album.setOnClickListener {
            chooseFromAlbum()
        }

        takePhoto.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.CameraShoot.key)
            // ImageChecker gets this screen's disposables before the shot, since onPicture hands
            // the bitmap straight to it.
            ImageChecker.init(disposables)
            cameraPreview.takePicture()
        }

        switchCamera.setOnClickListener {
            if (!cameraPreview.switchCamera()) {
                ToastUtils.showShort("切换摄像头错误")
            }
        }

        // px_size needs at least two entries: the width at 0 and the height at 1.
        spec?.let { cover.set(it.px_size[0], it.px_size[1]) }

        cameraPreview.setCameraCallback(this)
        cameraPreview.setCanFocus(true)
        cameraPreview.setOrientationListener(this)
        cameraPreview.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        cameraPreview.startCamera()
    }

    override fun initEvent() {
        // Granting runs checkCamera, an outright refusal does nothing, and the third callback
        // shows the settings dialog.
        permissionHelper.requestPermission(RequestCodes.CAMERA_REQUEST, Manifest.permission.CAMERA,
                { checkCamera() },
                {},
                { showToSettingDialog(getString(R.string.permission_camera)) },
                getString(R.string.permission_camera))
    }

    private fun checkCamera() {
        // With no camera, the orientation listener is stopped and the camera released, so the
        // screen stays open but cannot shoot. A device without a front camera only loses the
        // switch button.
        if (!CameraUtils.hasCamera(this)) {
            cameraPreview.openOrientationListener(false)
            cameraPreview.releaseCamera()
            ToastUtils.showShort("相机不可用!")
        } else if (CameraUtils.lacksFrontCamera(this)) {
            switchCamera.visibility = View.GONE
        }
    }

    override fun setPhoto(path: String?) {
        // A null or empty path leaves the album button's picture as it is. A Glide failure is
        // logged, not thrown.
        if (path == null || path.isEmpty()) {
            return
        }
        try {
            Glide.with(this).load(path).centerCrop().into(album)
        } catch (e: Exception) {
            LogHelper.logError(e)
        }
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cameraPreview.openOrientationListener(true)
        // The camera is reopened on every resume because onPause releases it. Keeping the screen
        // on lasts only while the screen is in front.
        cameraPreview.reOpenCamera()
    }

    override fun onPause() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cameraPreview.openOrientationListener(false)
        cameraPreview.releaseCamera()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    // Decodes the shot and turns it upright by the preview's picture angle.
    private fun decodeData(data: ByteArray, preview: CameraPreview): Bitmap {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        val angle = preview.pictureAngle
        // Example: an angle of 90 turns a 4000 × 3000 shot into 3000 × 4000. At 0 the decoded
        // bitmap is returned unchanged.
        if (angle == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        // The unrotated bitmap is recycled once the rotated copy exists, so only one full-size
        // bitmap is kept.
        bitmap.recycle()
        return rotated
    }

    /**
     * The shot goes the way of a picked photo: upload, then the figure request with its key.
     */
    override fun onPicture(data: ByteArray, camera: Camera?) {
        // Decoding sits inside fromCallable, so it runs on subscription under the shared scheduler
        // transformer rather than in the camera callback.
        disposables.add(Observable.fromCallable { decodeData(data, cameraPreview) }
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showLoading(getString(R.string.loading_data)) }
                .subscribe({ bitmap ->
                    ImageChecker.afterCheckAction = { key ->
                        requestFigure(key)
                        ImageChecker.afterCheckAction = null
                    }
                    // afterCheckAction clears itself after its first call, so a later ImageChecker
                    // run does not start another figure request here.
                    ImageChecker.detectcrop1(this, bitmap)
                }, { e ->
                    hideProgress()
                    // A decode failure hides the progress and is passed to ErrorLogger; no toast
                    // is shown.
                    ErrorLogger.accept(e)
                }))
    }

    private fun requestFigure(key: String) {
        // The response body is extracted and passed with the same key to fetchImages. A failure is
        // toasted and the progress hidden.
        disposables.add(httpHelper.requestFigure(FigureRequest(key, spec?.spec_id.toString()))
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showMessage("正在获取处理结果") }
                .subscribe({ picResponse ->
                    fetchImages(key, picResponse)
                }, { e ->
                    ToastUtils.showError(e)
                    hideProgress()
                }))
    }

    // These are required by CameraPreview.CameraCallback; this screen shows nothing on focus.
    override fun onStartFocus(x: Float, y: Float) {
    }

    override fun onEndFocus() {
    }
}
