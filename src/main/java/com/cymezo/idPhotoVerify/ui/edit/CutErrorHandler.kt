/*
 * Handles a failed photo cut by hiding the activity's loading state and showing a two-button
 * dialog whose retry button calls the activity's cut again with the same spec, value, params and
 * callback. Image load failures get a fixed queue-busy message, and other errors use the message
 * from ErrorHandler.
 */
package com.cymezo.idPhotoVerify.ui.edit

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ImageLoadException
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

import java.util.HashMap

/**
 * 制作失败后的弹窗
 */
class CutErrorHandler(private val activity: PictureEditActivity, private val spec: Spec, private val value: String, private val params: HashMap<*, *>, private val callback: () -> Unit) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        showError(throwable)
    }

    private fun showError(throwable: Throwable) {
        val isImageLoadEx = throwable is ImageLoadException
        val title = if (isImageLoadEx) {
            "图片下载失败"
        } else {
            "制作失败"
        }
        val message = if (isImageLoadEx) {
            "排队制作人数较多请刷新或稍后再试"
        } else {
            ErrorHandler.getErrorMessage(throwable)
        }
        // The loading indicator is hidden first, since the cut attempt has ended.
        activity.hideLoading()
        TwoButtonAlertDialog.Builder(activity)
                .title(title)
                .message(message)
                .ok("重试") {
                    activity.cut(spec, value, params, callback)
                }
                .build()
                .show()
    }
}
