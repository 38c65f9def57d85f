/*
 * Tracks device orientation snapped to 0, 90, 180 or 270 degrees, ignores unknown readings, and
 * copies the latest value into savedRotation only when saveRotation is called.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener

class ImageOrientationListener(context: Context) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    private var rotation: Int = 0
    var savedRotation: Int = 0
        private set

    override fun onOrientationChanged(i: Int) {
        if (i == ORIENTATION_UNKNOWN) return
        rotation = roundToRightAngle(i)
    }

    fun saveRotation() {
        savedRotation = rotation
    }

    /**
     * For example, 100 falls in (45, 135] and gives 90, 200 gives 180, 300 gives 270, and 30 or
     * 330 give 0.
     */
    private fun roundToRightAngle(i: Int): Int {
        return when {
            i <= 315 && i > 45 -> when {
                i <= 135 -> 90
                i <= 225 -> 180
                else -> 270
            }
            else -> 0
        }
    }
}
