package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera

/**
 * Helpers for the legacy android.hardware.Camera API and the system camera feature flags.
 */
object CameraUtils {
    @JvmStatic
    fun findCameraIdByFacing(facing: Int): Int {
        val cameraCount = Camera.getNumberOfCameras()
        // One CameraInfo is reused; getCameraInfo overwrites it for each index.
        val cameraInfo = Camera.CameraInfo()

        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, cameraInfo)

            if (cameraInfo.facing == facing) {
                return i
            }
        }

        return -1
    }

    @JvmStatic
    fun findBackCameraId(): Int {
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
    }

    /**
     * Checks the availability of cameras.
     */
    @JvmStatic
    fun hasCamera(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * Opens the camera with the given [id], or returns null if it cannot be opened.
     */
    @JvmStatic
    fun openCamera(id: Int): Camera? {
        return try {
            Camera.open(id)
        } catch (e: Exception) {
            LogHelper.instance.logError(e)
            null
        }
    }

    /**
     * Checks the availability of front cameras.
     */
    @JvmStatic
    fun lacksFrontCamera(context: Context): Boolean {
        return !context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    /**
     * Checks the availability of camera flash.
     */
    @JvmStatic
    fun lacksFlash(context: Context): Boolean {
        return !context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }
}
