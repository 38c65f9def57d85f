/*
 * Listens to the rotation-vector sensor and turns each reading into one of three orientation
 * codes: 0 for portrait, 90 and 270 for the two landscape directions. start registers the
 * listener, stop removes it, and setOnOrientationListener supplies the callback. Each event goes
 * from onSensorChanged into updateDeviceOrientation, which compares the new code with the last one
 * and calls onOrientationChanged only when it differs. dispatchAngles separately reports azimuth,
 * pitch and roll in degrees, computed from the stored accelerometer and geomagnetic arrays.
 */
package com.cymezo.idPhotoVerify.ui.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 手机方向感应
 */

public class OrientationSensor implements SensorEventListener{
    private Context context;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private Sensor accelerometerSensor;

    private OrientationListener orientationListener;
    private float[] accelerometerValues = new float[3];
    private float[] geomagneticValues = new float[3];


    /**
     * Starts at 0, the same value as the portrait code, so a device that is already upright
     * produces no first callback; only a switch to landscape does.
     */
    private int lastOrientation;
    private int landscapeLeftOrientation = 270;
    private int landscapeRightOrientation = 90;
    private int portraitOrientation = 0;

    // 定义手机方向变化事件回调接口
    public interface OrientationListener {
        void onOrientationChanged(int orientation);
        void onAngleChanged(float y, float p, float r);
    }

    public OrientationSensor(Context context) {
        this.context = context;
        initSensors();
    }

    /**
     * Builds a rotation matrix from the stored accelerometer and geomagnetic arrays, reads the
     * angles in radians, then converts them to degrees; azimuth is shifted from the -180..180
     * range into 0..360 before the callback.
     */
    private void dispatchAngles() {
        float[] angles = new float[3];
        float[] values = new float[9];
        SensorManager.getRotationMatrix(values, null, accelerometerValues, geomagneticValues);
        SensorManager.getOrientation(values, angles);
        float azimuth = (float) Math.toDegrees(angles[0]);
        if (azimuth < 0) {
            azimuth += 360;
        }
        azimuth = azimuth / 5 * 5;
        float pitch = (float) Math.toDegrees(angles[1]);
        float roll = (float) Math.toDegrees(angles[2]);
        if (orientationListener != null) {
            orientationListener.onAngleChanged(azimuth, pitch, roll);
        }
    }

    private void initSensors() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }


    private void updateDeviceOrientation(SensorEvent event) {
        final float[] rMat = new float[16];
        final float[] outR = new float[16];
        SensorManager.getRotationMatrixFromVector(rMat, event.values);
        // Remapping so that device Y maps to world Z gives angles for a phone held upright facing
        // the user, so the roll in values[2] measures tilt to either side.
        SensorManager.remapCoordinateSystem(rMat, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, outR);
        final float[] values = new float[3];
        SensorManager.getOrientation(outR, values);
        values[0] = (float) Math.toDegrees(values[0]);
        values[1] = (float) Math.toDegrees(values[1]);
        values[2] = (float) Math.toDegrees(values[2]);

        if (orientationListener != null) {
            // A roll strictly between 46 and 135 degrees is landscape right (90), and one strictly
            // between -135 and -46 is landscape left (270); anything else, including the exact
            // bounds, is portrait. For example, a roll of 80 gives 90, while -46 gives 0.
            if (135 > values[2] && values[2] > 46) {
                //横屏(正向)
                if (lastOrientation != landscapeRightOrientation) {
                    lastOrientation = landscapeRightOrientation;
                    orientationListener.onOrientationChanged(landscapeRightOrientation);
                }
            } else if (-46 > values[2] && values[2] > -135) {
                //横屏(反向)
                if (lastOrientation != landscapeLeftOrientation) {
                    lastOrientation = landscapeLeftOrientation;
                    orientationListener.onOrientationChanged(landscapeLeftOrientation);
                }
            } else {
                //竖屏
                if (lastOrientation != portraitOrientation) {
                    lastOrientation = portraitOrientation;
                    orientationListener.onOrientationChanged(portraitOrientation);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        updateDeviceOrientation(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    /**
     * Registration is skipped when the device has no rotation-vector sensor, and then no callbacks
     * arrive at all.
     */
    public void start() {
        if (sensorManager != null){
            if (rotationSensor != null) {
                sensorManager.registerListener(this, rotationSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }
}
