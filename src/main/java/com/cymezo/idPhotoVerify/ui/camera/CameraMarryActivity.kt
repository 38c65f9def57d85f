/*
 * Runs a full-screen photo capture screen: it asks for camera permission, opens the back camera
 * preview, and turns the bottom controls and the cover overlay to follow how the device is held. A
 * shutter tap takes a picture, and onPicture decodes and rotates the JPEG bytes off the main
 * thread. The bitmap then goes to ImageChecker together with a one-shot callback, which posts a
 * WeddingRequest and passes the returned task id to getMakeImage. The lifecycle sets the order:
 * onCreate creates the sensor, initEvent wires the views and presenter, initUI requests
 * permission, onResume reopens the camera and onPause releases it. currentDegree and
 * previousDegree are shared by both orientation callbacks, so a turn already applied by one is
 * skipped by the other.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.RotateAnimation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.model.http.TaskResponse
import com.cymezo.idPhotoVerify.model.http.WeddingRequest
import com.cymezo.idPhotoVerify.util.CameraUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.CameraPreview
import com.cymezo.idPhotoVerify.view.CustomTransBoundsImageView
import com.cymezo.idPhotoVerify.view.dialog.ImageDialog
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_camera_marry.*

class CameraMarryActivity : ImageMarryCheckerActivity(), CameraView, OrientationSensor.OrientationListener, CameraPreview.CameraCallback {

    override val needFinishAfterPermissionDenied = false
    // Created in onCreate, started in onResume and stopped in onPause, so sensor callbacks only
    // arrive while the screen is in front.
    private var orientationListener: OrientationSensor? = null
    // Target rotation of the bottom controls. It only ever holds 90, 0 or -90, and each branch
    // returns early when the target is unchanged.
    private var currentDegree = 0f
    // Angle the last animation ended at; the next RotateAnimation starts from it so the controls
    // turn from where they are rather than jumping.
    private var previousDegree = 0f
    // Attached in initEvent and detached in onDestroy; setPhoto is the CameraView override that
    // shows an image on the album button.
    private var presenter: CameraPresenter? = null
    private var cover: CustomTransBoundsImageView? = null
    // Holds the last instance shown from the guide button so onPause can dismiss it.
    private var guideDialog: ImageDialog? = null

    // Error sink for the decode pipeline in onPicture. It only logs, so onPicture hides the
    // progress itself before calling it.
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogHelper.instance.logError(t)
        }

    }


    override fun getViewId(): Int = R.layout.activity_camera_marry

    override fun initEvent() {
        // Later spec!! reads throw if the intent carries no "spec" extra.
        spec = intent.getParcelableExtra<MarrySpec>("spec")

        val cameraPresenter = CameraPresenter()
        // The view is attached before loadLatestImage so a result can reach setPhoto.
        cameraPresenter.attachView(this)
        cameraPresenter.loadLatestImage()
        presenter = cameraPresenter


        album.setOnClickListener {
            chooseFromAlbum()
        }

        takePhoto.setOnClickListener {
            MobclickAgent.onEvent(this@CameraMarryActivity, CountClick.CameraShoot.key)
            showLoadingDefault()
            // ImageChecker.init receives the activity's disposables before the capture starts,
            // ahead of the ImageChecker calls made in onPicture.
            ImageChecker.init(disposables)
            takePicture()
        }

        switchCamera.setOnClickListener {
            switchCameraClicked()
        }

        cover = findViewById<CustomTransBoundsImageView>(R.id.cover)?.apply { initView(R.layout.camera_marry_cover) }
        // The cover is sized from the first two entries of spec.custom_size at rotation 0,
        // matching the upright layout the screen starts in.
        cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 0f) } }


        light.setOnClickListener { }

        guide.setOnClickListener {
            guideDialog = ImageDialog.getInstance()
            // getInstance may hand back a dialog that is already showing, and adding the same
            // fragment twice throws IllegalStateException, so a second tap does nothing.
            if (guideDialog!!.isAdded) {
                return@setOnClickListener
            }
            guideDialog!!.setImage(R.drawable.example_idphoto_marry)
            guideDialog!!.show(supportFragmentManager, "imageDialog")
        }


        back.setOnClickListener {
            onBackPressed()
        }

        cover?.setOnClickListener { }

        // Callbacks are registered before startCamera so picture and orientation events reach this
        // activity; the back camera is the default.
        cameraPreview.apply {
            setCameraCallback(this@CameraMarryActivity)
            setCanFocus(true)
            setOrientationListener(this@CameraMarryActivity)
            setDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
            startCamera()
        }
    }

    // The permission request runs after the base initUI, and the camera checks follow only from
    // its grant callback.
    override fun initUI() {
        super.initUI()

        openCamera()
    }

    // With no camera, the preview is torn down. Otherwise the only effect is deciding whether the
    // switch button stays visible.
    private fun checkCamera() {
        if (!CameraUtils.hasCamera(this@CameraMarryActivity)) {
            noCameraToUse()
        } else {
            useBothCamera()
        }
    }

    // Decodes the JPEG bytes and rotates them by pictureAngle. For example, angle 90 on a
    // 4000x3000 decode gives a 3000x4000 bitmap and recycles the unrotated one. With angle 0 the
    // decoded bitmap is returned as is.
    private fun decodeData(data: ByteArray, cameraPreview: CameraPreview): Bitmap {
        var bm = BitmapFactory.decodeByteArray(data, 0, data.size)
        val degree = cameraPreview.pictureAngle
        if (degree != 0) {
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            val rotated = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)
            bm.recycle()
            bm = rotated
        }
        return bm
    }

    // Repeats the teardown steps of onPause and then tells the user the camera is unavailable.
    private fun noCameraToUse() {
        onEndFocus()
        cameraPreview.openOrientationListener(false)
        cameraPreview.releaseCamera()
        ToastUtils.instance.showShort("相机不可用!")

    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // A camera request. Once permission is granted, camera availability is checked. A
        // permanent denial leads to the settings dialog. Because needFinishAfterPermissionDenied
        // is false, the activity stays open after a denial.
        permissionHelper.requestPermission(
                RequestCodes.CAMERA_REQUEST,
                Manifest.permission.CAMERA,
                fun() {


                    //权限通过的回调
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

    // Releases the camera so it is free while the screen is hidden, and clears keep-screen-on. The
    // guide dialog is dismissed only when it is added or visible.
    override fun onPause() {
        super.onPause()
        onEndFocus()
        cameraPreview.openOrientationListener(false)
        cameraPreview.releaseCamera()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        orientationListener?.stop()
        if (guideDialog != null && (guideDialog!!.isAdded || guideDialog!!.isVisible)) {
            guideDialog!!.dismiss()
        }
    }

    // Reopens the camera on every resume, pairing with the release in onPause, and restarts the
    // orientation sensor.
    override fun onResume() {
        super.onResume()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        reopenCamera()
        orientationListener?.start()

    }

    // Maps a sensor degree to a control rotation: 270 gives 90, 0 gives 0, and 90 gives -90.
    // Example: from upright, degree 270 animates the controls 0 to 90 over one second, hides the
    // hint and sets the cover rotation to 270.
    override fun onOrientationChanged(degree: Int) {

        if (degree == 270) {
            if (currentDegree == 90f) {
                return
            }
            currentDegree = 90f

            hint.visibility = View.GONE

            // RELATIVE_TO_SELF 0.5 pivots each view about its own centre.
            val rotate = RotateAnimation(
                    previousDegree, currentDegree
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)

            rotate.apply {

                duration = 1000
                // fillAfter keeps the views at the end angle; without it they would snap back to
                // upright when the animation ends.
                fillAfter = true
            }

            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)
            // The cover takes 270 here while the controls take 90.
            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 270f) } }
            previousDegree = 90f
        } else if (degree == 0) {
            if (currentDegree == 0f) {
                return
            }
            currentDegree = 0f

            hint.visibility = View.VISIBLE

            val rotate = RotateAnimation(previousDegree, currentDegree
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }

            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)

            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 0f) } }
            previousDegree = 0f
        } else if (degree == 90) {
            if (currentDegree == -90f) {
                return
            }
            currentDegree = -90f

            val rotate = RotateAnimation(previousDegree, currentDegree
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }

            hint.visibility = View.GONE
            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)

            // The cover takes 90 while the controls take -90, mirroring the 270 branch.
            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 90f) } }
            previousDegree = -90f
        } else if (degree == 0) {
            if (currentDegree == 0f) {
                return
            }
            currentDegree = 0f
            val rotate = RotateAnimation(previousDegree, 0f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }

            hint.visibility = View.VISIBLE
            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)

            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 180f) } }
            previousDegree = 0f
        }
    }

    // Chooses the rotation from azimuth bands with strict bounds: 225 to 315 gives 90, above 315
    // or below 45 gives 0, 45 to 135 gives -90, and 135 to 225 gives 0 with the cover at 180. A
    // value exactly on a bound, such as 45, matches no band and changes nothing. Pitch and roll
    // are only logged.
    override fun onAngleChanged(azimuth: Float, pitch: Float, roll: Float) {
        if (135 > roll && roll > 46) {
        } else if (-46 > roll && roll > -135) {
        }
        if (azimuth > 225 && azimuth < 315) {
            if (currentDegree == 90f) {
                return
            }
            currentDegree = 90f
            // Logged only when the target changes, because the early return above skips repeats.
            LogHelper.instance.logAndroid("$azimuth:$pitch:$roll:")
            hint.visibility = View.GONE

            val rotate = RotateAnimation(previousDegree, currentDegree
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }

            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)

            // Example: azimuth 270 turns the controls to 90 and the cover to 270.
            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 270f) } }


            previousDegree = 90f

        } else if (azimuth > 315 && azimuth < 360 || azimuth > 0 && azimuth < 45) {
            if (currentDegree == 0f) {
                return
            }
            currentDegree = 0f
            LogHelper.instance.logAndroid("$azimuth:$pitch:$roll:")
            hint.visibility = View.VISIBLE


            val rotate = RotateAnimation(previousDegree, currentDegree
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }


            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)

            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 0f) } }


            previousDegree = 0f

        } else if (azimuth > 45 && azimuth < 135) {

            if (currentDegree == -90f) {
                return
            }

            currentDegree = -90f

            LogHelper.instance.logAndroid("$azimuth:$pitch:$roll:")
            val rotate = RotateAnimation(previousDegree, currentDegree
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }

            hint.visibility = View.GONE
            bottom1.startAnimation(rotate)


            switchCamera.startAnimation(rotate)

            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 90f) } }

            previousDegree = -90f

        } else if (azimuth > 135 && azimuth < 225) {
            // The same 0 guard as the upright band applies, so arriving here while already at 0
            // leaves the cover at its current angle rather than 180.
            if (currentDegree == 0f) {
                return
            }

            currentDegree = 0f
            LogHelper.instance.logAndroid("$azimuth:$pitch:$roll:")
            val rotate = RotateAnimation(previousDegree, 0f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                    , RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.apply {

                duration = 1000
                fillAfter = true
            }

            hint.visibility = View.VISIBLE

            bottom1.startAnimation(rotate)

            switchCamera.startAnimation(rotate)


            cover?.let { coverView -> spec!!.custom_size.let { coverView.set(it[0], it[1], 180f) } }



            previousDegree = 0f

        }
    }

    // Re-enables the preview's orientation listener before reopening, then refreshes the flash
    // icon for whichever camera opened.
    private fun reopenCamera() {
        cameraPreview.apply {
            openOrientationListener(true)
            reOpenCamera()
            updateFlashLightIcon()
        }

    }

    override fun onEndFocus() {

    }

    override fun onStartFocus(x: Float, y: Float) {


    }

    // The light button is hidden when the current camera has no flash. Otherwise its icon follows
    // isOpenFlashLight.
    private fun updateFlashLightIcon() {
        onEndFocus()
        if (!cameraPreview.hasFlashLight()) {
            light.visibility = View.GONE
        } else {
            light.visibility = View.VISIBLE
            if (cameraPreview.isOpenFlashLight) light.setImageResource(R.drawable.camera_light_on_yes) else light.setImageResource(R.drawable.camera_light_off_yes)
        }
    }

    // A false return from switchCamera means the switch failed. On success the flash icon is
    // refreshed, since the new camera may have no flash.
    private fun switchCameraClicked() {
        if (cameraPreview.switchCamera()) {
            updateFlashLightIcon()
        } else {
            ToastUtils.instance.showShort("切换摄像头错误")
        }
    }

    private fun takePicture() {
        cameraPreview.takePicture()
    }

    override fun setPhoto(url: String?) {
        // Null or empty URLs leave the album button unchanged.
        if (url == null || url.isEmpty()) {
            return
        }
        try {
            Glide.with(this@CameraMarryActivity).load(url).centerCrop().into(album)
        } catch (e: Exception) {
            // Glide throws if a load starts for a destroyed activity; such exceptions are logged
            // instead of crashing.
            LogHelper.instance.logError(e)
        }
    }

    // Only hides the switch button and never shows it, so its visibility otherwise comes from the
    // layout.
    private fun useBothCamera() {
        if (CameraUtils.lacksFrontCamera(this@CameraMarryActivity)) {
            switchCamera.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= 21) {
            window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        ViewCompat.setOnApplyWindowInsetsListener(root, object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat? {
                // The top bar's top margin is set to the status bar height so it sits below the
                // transparent bar.
                val height = insets.systemWindowInsetTop

                val layoutParams = top.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = height

                // Consuming the insets stops child views from applying the same padding again.
                return insets.consumeSystemWindowInsets()
            }
        })

        // Created here but only started in onResume.
        orientationListener = OrientationSensor(this)
        orientationListener?.setOnOrientationListener(this)


    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching on destroy stops the presenter from calling back into a finished activity.
        presenter?.detachView()
    }

    // Decoding runs through the shared scheduler transformer, off the main thread. A decode
    // failure closes the loading shown at the shutter and reaches ErrorLogger.
    override fun onPicture(data: ByteArray, camera: Camera?) {
        // The preview is a synthetic view lookup, so a null result ends the callback early.
        cameraPreview ?: return


        // decodeData runs inside fromCallable, so a decode exception becomes an error event
        // instead of a crash.
        disposables.add(Observable.fromCallable {
            decodeData(
                    data
                    , cameraPreview

            )
        }

                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showMessage(getString(R.string.loading_data)) }

                .doOnTerminate { }
                .subscribe(
                        Consumer {

                            // The callback is set before detectcrop1 so it is in place when the
                            // check produces an image key. It posts a WeddingRequest carrying that
                            // key, beautifyItems and false.
                            ImageChecker.afterCheckAction = (fun(imageKey: String) {
                                disposables.add(
                                        httpHelper.createWedding(WeddingRequest(imageKey, beautifyItems, false))
                                                .map(ResponseBodyExtractor<TaskResponse>())
                                                .compose(ErrorHandler.getSchedulerTransformer<TaskResponse>())
                                                .subscribe(Consumer {
                                                    // A missing task_id throws inside the success
                                                    // consumer, and RxJava sends that throwable to the
                                                    // error consumer, which shows it and hides the
                                                    // progress.
                                                    getMakeImage(imageKey, it.task_id
                                                            ?: throw NullPointerException())
                                                }, Consumer {
                                                    ToastUtils.instance.showError(it)

                                                    hideProgress()
                                                })
                                )
                                // Cleared once the request is subscribed, so the callback runs
                                // once per capture.
                                ImageChecker.afterCheckAction = null

                            })






                            showMessage("正在通过本地环境检测...")


                            // The decoded bitmap, the activity and 100 are passed to ImageChecker,
                            // which then invokes afterCheckAction with an image key.
                            ImageChecker.detectcrop1(this@CameraMarryActivity, it, 100)
                        }
                        , Consumer { e -> hideProgress(); ErrorLogger.accept(e) }

                )
        )
    }

}
