/*
 * Adds setPhoto to CameraView2; CameraPresenter passes null when it finds no image.
 */
package com.cymezo.idPhotoVerify.ui.camera

interface CameraView : CameraView2 {
    fun setPhoto(path: String?)
}
