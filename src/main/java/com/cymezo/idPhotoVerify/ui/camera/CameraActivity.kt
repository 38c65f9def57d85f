/*
 * Runs a camera screen that frames the preview with a cover sized from the spec and hides the
 * switch button when there is no front camera. Tapping the shutter resets image state, initialises
 * ImageChecker with the spec, then asks the preview to shoot. The captured bytes return through
 * onPicture, are decoded and rotated through an Rx chain, and the bitmap goes to
 * ImageChecker.detect. The camera is released in onPause and reopened in onResume. The presenter
 * supplies the latest image for the album thumbnail.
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
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.util.CameraUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.requestPermission
import com.cymezo.idPhotoVerify.view.CameraPreview
import com.cymezo.idPhotoVerify.view.TransBoundsImageView
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_camera.*

class CameraActivity : ImageCheckerActivity(), CameraView, CameraPreview.CameraCallback {

    private var presenter: CameraPresenter? = null

    private var cover: TransBoundsImageView? = null

    override val needFinishAfterPermissionDenied = false

    // With no camera the preview is shut down and a toast shown; otherwise only the switch
    // button's visibility is adjusted.
    private fun checkCamera() {
        if (!CameraUtils.hasCamera(this)) {
            noCameraToUse()
            return
        } else {
            useBothCamera()
        }
    }

    // Rotates by the preview's pictureAngle so the bitmap matches what was shown; an angle of 90
    // swaps width and height. The unrotated bitmap is recycled once the copy exists.
    private fun decodeData(data: ByteArray, preview: CameraPreview): Bitmap {
        val photo = BitmapFactory.decodeByteArray(data, 0, data.size)
        val angle = preview.pictureAngle
        if (angle != 0) {
            val matrix = Matrix()
            matrix.postRotate(angle.toFloat())
            val rotatedPhoto = Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrix, false)
            photo.recycle()
            return rotatedPhoto
        } else {
            return photo
        }
    }

    private fun noCameraToUse() {
        onEndFocus()
        cameraPreview.openOrientationListener(false)
        cameraPreview.releaseCamera()
        ToastUtils.showShort("相机不可用!")
    }

    override fun getViewId(): Int {
        return R.layout.activity_camera
    }

    private fun openCamera() {
        // The first lambda runs once camera permission is granted; the third shows a dialog
        // leading to settings.
        permissionHelper.requestPermission(RequestCodes.CAMERA_REQUEST, Manifest.permission.CAMERA,
                {
                    checkCamera()
                },
                {

                },
                {
                    showToSettingDialog(getString(R.string.permission_camera))
                },
                getString(R.string.permission_camera)
        )
    }

    override fun initUI() {
        // The cover sizing below dereferences spec with !!, so the intent must carry it.
        spec = intent.getParcelableExtra<Spec>("spec")

        presenter = CameraPresenter().apply {
            attachView(this@CameraActivity)
            loadLatestImage()
        }

        album.setOnClickListener {
            openAlbum()
        }

        takePhoto.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.CameraShoot.key)
            resetImageState()
            // Re-initialised before every shot, so detection in onPicture uses the current spec
            // and this activity's disposables.
            ImageChecker.init(spec, disposables)
            takePicture()
        }

        switchCamera.setOnClickListener {
            switchCameraClicked()
        }

        // Size the cover frame to the spec's pixel dimensions
        cover = findViewById(R.id.cover)
        if (cover != null) {
            // The first two pxSize entries are truncated to Ints before being passed to the cover.
            val pxSize = spec!!.photoParams.pxSize
            cover!!.set(pxSize[0].toInt(), pxSize[1].toInt())
        }

        cameraPreview.setCameraCallback(this)
        cameraPreview.setCanFocus(true)
        cameraPreview.setOrientationListener(this)
        cameraPreview.setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        cameraPreview.startCamera()
    }

    override fun initEvent() {
        super.initEvent()
        openCamera()
    }

    // Null or empty paths leave the thumbnail unchanged; exceptions thrown while starting the
    // Glide load are logged instead of propagating.
    override fun setPhoto(path: String?) {
        if (path == null || path.isEmpty()) {
            return
        }

        try {
            Glide.with(this)
                    .load(path)
                    .centerCrop()
                    .into(album)
        } catch (exception: Exception) {
            LogHelper.logError(exception)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.camera_camera_title))
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    // Screen-on flag, orientation listener and camera are released here and restored by onResume
    // and reopenCamera.
    override fun onPause() {
        onEndFocus()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cameraPreview.openOrientationListener(false)
        cameraPreview.releaseCamera()
        super.onPause()
    }

    override fun onPicture(data: ByteArray, camera: Camera?) {
        if (cameraPreview == null) {
            return
        }
        // fromCallable defers decoding to the schedulers set by ErrorHandler's transformer; the
        // loading indicator covers the work, and failures go to ErrorLogger.
        disposables.add(Observable.fromCallable { decodeData(data, cameraPreview) }
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showLoading(getString(R.string.loading_data)) }
                .doOnTerminate(DismissLoading)
                .subscribe(
                        {
                            ImageChecker.detect(this, it)
                        },
                        ErrorLogger)
        )
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        reopenCamera()
    }

    private fun reopenCamera() {
        cameraPreview.openOrientationListener(true)
        cameraPreview.reOpenCamera()
        resetButton()
    }

    override fun onStartFocus(x: Float, y: Float) {

    }

    override fun onEndFocus() {

    }

    private fun resetButton() {
        onEndFocus()
    }

    private fun switchCameraClicked() {
        // A false result shows a toast and leaves the buttons untouched.
        var success = cameraPreview.switchCamera()
        if (success) {
            resetButton()
        } else {
            ToastUtils.showShort("切换摄像头错误")
        }
    }

    private fun takePicture() {
        cameraPreview.takePicture()
    }

    private fun useBothCamera() {
        if (!CameraUtils.lacksFrontCamera(this)) {
        } else {
            switchCamera.visibility = View.GONE
        }
    }

}
