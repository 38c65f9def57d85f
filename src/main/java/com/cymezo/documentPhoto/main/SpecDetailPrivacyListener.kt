/*
 * Handles the spec detail dialog's confirm by checking the source photo and, once the check
 * delivers a key, starting image creation for the chosen spec and index. sure() prepares
 * ImageChecker with the activity's current spec and disposables, shows a loading message, starts
 * detection at 100, then installs LoadBitmapAction as the after-check callback; cancel does
 * nothing.
 */
package com.cymezo.documentPhoto.main

import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.view.dialog.SpecDetailDialog

class SpecDetailPrivacyListener(
        private val activity: MainNewActivity,
        private val params: SpecInfo,
        private val index: Int
) : SpecDetailDialog.OnPrivacyClickListener {
    override fun sure() {
        ImageChecker.init(activity.currentSpec(), activity.disposables)
        activity.showLoading("图片制作中...")
        ImageChecker.detect(activity, PhotoComposer.getSourceBitmap(), 100)
        ImageChecker.afterCheckAction = LoadBitmapAction()
    }

    inner class LoadBitmapAction : ((String) -> Unit) {
        override fun invoke(it: String) {
            // The previous image is cleared before the new key becomes the upload key.
            PhotoComposer.getCurrentImageKey()?.let { activity.clearPreviousImage(it) }
            PhotoComposer.setPhotoParams(params)
            PhotoComposer.setUploadKey(it)
            activity.startImageCreation(it, index)
            // Clearing the callback keeps a later check from reusing this listener's params and
            // index.
            ImageChecker.afterCheckAction = null
        }
    }

    override fun cancel() {}

}
