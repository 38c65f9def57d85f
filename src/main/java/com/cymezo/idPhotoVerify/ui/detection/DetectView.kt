/*
 * Extends CameraView2 with a callback that receives the finished CheckResult.
 */
package com.cymezo.idPhotoVerify.ui.detection

import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.camera.CameraView2

interface DetectView: CameraView2 {
    fun showResult(checkPhotoResult: CheckResult)
}
