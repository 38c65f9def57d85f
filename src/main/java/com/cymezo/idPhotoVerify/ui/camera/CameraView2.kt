/*
 * Camera view callbacks: start the doodle activity with an image path and optional name, or show
 * an error dialog that has a default message.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.ui.base.BaseView

interface CameraView2 : BaseView {

  fun startDoodleActivity(imagePath: String, name: String? = null)

  fun showErrorDialog(msg: String = "环境检测未通过")
}
