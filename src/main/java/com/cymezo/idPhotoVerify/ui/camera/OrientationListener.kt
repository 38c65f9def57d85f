/*
 * Estimates gravity from accelerometer readings with a low-pass filter and calls autoFocus on the
 * CameraPreview when any axis differs from that estimate by more than 0.5. It registers itself on
 * construction, unregister detaches it, and register attaches it again.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.cymezo.idPhotoVerify.view.CameraPreview

/**
 * Listens to the accelerometer and triggers the camera's autofocus when the device moves.
 */
class OrientationListener(mCamera: CameraPreview, mContext: Context) : SensorEventListener {

    private var sensorManager: SensorManager? = null

    private fun initSensorManager() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    var preview: CameraPreview = mCamera

    var context: Context = mContext

    private val gravity : FloatArray = FloatArray(3)
    /**
     * Each reading moves the gravity estimate 20% of the way toward the new value.
     */
    private val alpha: Float = 0.8f

    /**
     * Must stay below the context property, because property initializers and init blocks run in
     * declaration order and initSensorManager reads context.
     */
    init {
        initSensorManager()
        register()
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Low-pass filter isolating the gravity component
            gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0]
            gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1]
            gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2]

            // The estimate starts at zero. A reading of 9.8 on axis 2 gives gravity[2] = 0.2 × 9.8
            // = 1.96 and a difference of 7.84, so the first events trigger autofocus until the
            // filter settles.
            val moved = Math.abs(sensorEvent.values[0] - gravity[0]) > 0.5
                    || Math.abs(sensorEvent.values[1] - gravity[1]) > 0.5
                    || Math.abs(sensorEvent.values[2] - gravity[2]) > 0.5
            if (moved) {
                preview?.autoFocus()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    fun unregister() {
        sensorManager!!.unregisterListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
    }

    fun register() {
        sensorManager!!.registerListener(this, sensorManager!!
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
    }
}
