/*
 * Shows and drives the legacy android.hardware.Camera inside a SurfaceView whose holder callbacks
 * track whether the drawing surface exists. The camera and the surface can come up in either
 * order: openCamera starts the preview at once and attaches the holder only if surfaceReady, and
 * surfaceCreated attaches it later otherwise. The focusing and takingPicture flags keep autofocus
 * runs and captures from overlapping, and releaseCamera clears them along with the camera. Tap
 * focus reports to cameraCallback, while autoFocus reports to orientationCallback, and nothing
 * focuses until setCanFocus(true).
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import com.cymezo.idPhotoVerify.ui.camera.OrientationListener
import com.cymezo.idPhotoVerify.util.CameraUtils
import com.cymezo.idPhotoVerify.util.LogHelper

/**
 * Preview of the legacy android.hardware.Camera. The screen opens it with startCamera/reOpenCamera,
 * frees it with releaseCamera, and takes a picture with takePicture; the JPEG bytes go to
 * CameraCallback.onPicture.
 */
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    /**
     * Each autofocus run calls onStartFocus with its point before it begins, and onEndFocus when
     * it ends or fails to start.
     */
    interface CameraCallback {
        fun onPicture(data: ByteArray, camera: Camera?)

        fun onStartFocus(x: Float, y: Float)

        fun onEndFocus()
    }

    private var camera: Camera? = null
    /**
     * Stays -1 until a camera opens; both angle calculations return 0 while it is negative.
     */
    private var cameraId = -1
    /**
     * The facing that startCamera opens; switchCamera changes it only after the other camera has
     * opened.
     */
    private var facing = Camera.CameraInfo.CAMERA_FACING_BACK
    private var cameraCallback: CameraCallback? = null

    /**
     * Told of the focus runs that the motion sensor starts (openOrientationListener).
     */
    private var orientationCallback: CameraCallback? = null
    /**
     * Gates both tap focus and autoFocus, and also decides whether this view claims touches.
     */
    private var canFocus = false
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview attaches the holder only
     * while it is true.
     */
    private var surfaceReady = false
    /**
     * True from the start of an autofocus run until its callback, so a second run is refused
     * meanwhile.
     */
    private var focusing = false
    /**
     * True from takePicture until the JPEG arrives; while it is set, further captures and focus
     * runs are refused.
     */
    private var takingPicture = false
    /**
     * Built on the first openOrientationListener(true), and after that only registered or
     * unregistered.
     */
    private var motionListener: OrientationListener? = null

    init {
        holder.addCallback(this)
    }

    /**
     * Degrees the captured JPEG must be turned clockwise to stand upright on the screen.
     */
    val pictureAngle: Int
        get() {
            if (cameraId < 0) return 0
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val degrees = displayDegrees()
            // On the front camera the display rotation adds to the sensor angle; on the back
            // camera it is subtracted. E.g. a back sensor at 90 with the display at 90 gives 0.
            return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (info.orientation + degrees) % 360
            } else {
                (info.orientation - degrees + 360) % 360
            }
        }

    val isOpenFlashLight: Boolean
        get() {
            val mode = parameters()?.flashMode
            return mode == Camera.Parameters.FLASH_MODE_ON || mode == Camera.Parameters.FLASH_MODE_TORCH
        }

    fun setCameraCallback(callback: CameraCallback) {
        cameraCallback = callback
    }

    fun setCanFocus(canFocus: Boolean) {
        this.canFocus = canFocus
    }

    fun setOrientationListener(listener: CameraCallback?) {
        orientationCallback = listener
    }

    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT; used the next time a camera opens.
     */
    fun setDefaultCamera(facing: Int) {
        this.facing = facing
    }

    fun startCamera() {
        if (camera == null) {
            openCamera(facing)
        }
    }

    fun reOpenCamera() {
        startCamera()
    }

    /**
     * Errors from cancelAutoFocus or stopPreview are logged, and release still runs. The flags are
     * cleared because the callbacks that would reset them may never arrive once the camera is
     * gone.
     */
    fun releaseCamera() {
        camera?.let {
            try {
                it.cancelAutoFocus()
                it.stopPreview()
            } catch (e: RuntimeException) {
                LogHelper.logError(e)
            }
            it.release()
        }
        camera = null
        focusing = false
        takingPicture = false
    }

    /**
     * true starts the motion sensor that refocuses when the phone moves, false stops it.
     */
    fun openOrientationListener(open: Boolean) {
        // The first call only builds the listener; later calls register the one already built.
        if (open) {
            if (motionListener == null) {
                motionListener = OrientationListener(this, context)
            } else {
                motionListener?.register()
            }
        } else {
            motionListener?.unregister()
        }
    }

    /**
     * Opens the camera facing the other way. False when there is none or it cannot be opened.
     */
    fun switchCamera(): Boolean {
        // Needs at least two cameras, one of them with the other facing; otherwise the current
        // camera stays open.
        if (Camera.getNumberOfCameras() < 2) return false
        val other = if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        if (CameraUtils.findCameraIdByFacing(other) < 0) return false
        releaseCamera()
        if (openCamera(other)) {
            facing = other
            return true
        }
        // Falls back to the camera used before.
        openCamera(facing)
        // Returns false even when the fallback reopened the old camera; facing is unchanged either
        // way.
        return false
    }

    fun takePicture() {
        val c = camera ?: return
        if (takingPicture) return
        takingPicture = true
        try {
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            c.takePicture(null, null, Camera.PictureCallback { data, cam ->
                takingPicture = false
                // The preview stops after a capture; restart it so the screen stays live.
                try {
                    camera?.startPreview()
                } catch (e: RuntimeException) {
                    LogHelper.logError(e)
                }
                // A null JPEG is passed on as an empty array, so receivers must handle zero
                // length.
                cameraCallback?.onPicture(data ?: ByteArray(0), cam)
            })
        } catch (e: RuntimeException) {
            // Clears the flag on failure so that later captures are not blocked.
            takingPicture = false
            LogHelper.logError(e)
        }
    }

    fun autoFocus() {
        // Focuses at the view centre and reports to orientationCallback, so the screen can tell
        // these runs from taps.
        focusAt(width / 2f, height / 2f, orientationCallback)
    }

    fun hasFlashLight(): Boolean {
        val modes = parameters()?.supportedFlashModes ?: return false
        return modes.contains(Camera.Parameters.FLASH_MODE_ON) || modes.contains(Camera.Parameters.FLASH_MODE_TORCH)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While focus is allowed, the view consumes every touch and focuses where the finger
        // lifts; otherwise default handling decides.
        if (canFocus && event.action == MotionEvent.ACTION_UP) {
            focusAt(event.x, event.y, cameraCallback)
            return true
        }
        return canFocus || super.onTouchEvent(event)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        // If the camera opened before the surface, this attaches the holder and starts the
        // preview.
        camera?.let { startPreview(it) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // The camera stays open; the next surfaceCreated restarts its preview.
        try {
            camera?.stopPreview()
        } catch (e: RuntimeException) {
            LogHelper.logError(e)
        }
    }

    private fun openCamera(facing: Int): Boolean {
        val id = CameraUtils.findCameraIdByFacing(facing)
        val opened = (try {
            // Without a camera of the wanted facing it falls back to Camera.open(), and cameraId
            // then takes the back camera's id. A thrown error and a null camera both return false.
            if (id >= 0) Camera.open(id) else Camera.open()
        } catch (e: RuntimeException) {
            LogHelper.logError(e)
            null
        }) ?: return false
        camera = opened
        cameraId = if (id >= 0) id else CameraUtils.findBackCameraId()
        try {
            val params = opened.parameters
            // Takes the largest supported picture size by pixel count, e.g. 4000x3000 over
            // 3264x2448.
            params.supportedPictureSizes?.maxByOrNull { it.width * it.height }?.let { params.setPictureSize(it.width, it.height) }
            if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            // A failure while setting parameters is logged, but the camera is still kept and its
            // preview started.
            opened.parameters = params
            opened.setDisplayOrientation(previewAngle())
        } catch (e: RuntimeException) {
            LogHelper.logError(e)
        }
        startPreview(opened)
        return true
    }

    /**
     * The surface may come later; the preview then shows once surfaceCreated hands it over.
     */
    private fun startPreview(c: Camera) {
        try {
            if (surfaceReady) {
                c.setPreviewDisplay(holder)
            }
            c.startPreview()
        } catch (e: Exception) {
            LogHelper.logError(e)
        }
    }

    private fun focusAt(x: Float, y: Float, listener: CameraCallback?) {
        // Refused without a camera, while focus is off, or during a focus run or a capture.
        val c = camera ?: return
        if (!canFocus || focusing || takingPicture) return
        focusing = true
        listener?.onStartFocus(x, y)
        try {
            c.autoFocus { _, _ ->
                focusing = false
                listener?.onEndFocus()
            }
        } catch (e: RuntimeException) {
            // If autoFocus throws, the end is reported at once so a focus indicator does not stay
            // up.
            focusing = false
            listener?.onEndFocus()
            LogHelper.logError(e)
        }
    }

    private fun parameters(): Camera.Parameters? {
        return try {
            camera?.parameters
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun previewAngle(): Int {
        if (cameraId < 0) return 0
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = displayDegrees()
        // The front preview is mirrored, so its angle is negated. E.g. a front sensor at 270 with
        // the display at 0 gives (360 - 270) % 360 = 90.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    private fun displayDegrees(): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return when (wm.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }
}
