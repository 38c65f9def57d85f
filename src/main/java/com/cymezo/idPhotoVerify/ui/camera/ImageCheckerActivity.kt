/*
 * Shares the album-pick flow for the ID-photo screens. openAlbum asks for storage permission and
 * chooseImage starts the pick. The result with code 2222 goes to ImageChecker together with spec
 * and the screen's disposables. When the photo is made, startDoodleActivity opens
 * PictureEditActivity with the same spec, and onDestroy releases ImageChecker.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Action

/**
 * Base of the ID-photo screens (spec: Spec): picks a photo from the album and hands it to
 * ImageChecker; the made photo then opens PictureEditActivity.
 */
abstract class ImageCheckerActivity : BaseActivity(), CameraView2 {

    /**
     * When true, refusing storage access closes the screen right after the settings dialog is
     * shown.
     */
    protected open val needFinishAfterPermissionDenied: Boolean = true //在存储权限被拒绝后是否要退出

    protected var spec: Spec? = null

    /**
     * Hides the loading dialog when a stream ends.
     */
    protected val DismissLoading = Action { hideLoading() }


    private fun onAlbumPermissionGranted() {
        MobclickAgent.onEvent(this, CountClick.CameraAlbum.key)
        chooseImage()
    }

    private fun onAlbumPermissionDenied() {
        showToSettingDialog(getString(R.string.permission_read))
        if (needFinishAfterPermissionDenied) {
            this.onBackPressed()
        }
    }

    fun openAlbum() { //从相册里选图
        // A refusal and the third callback both go to onAlbumPermissionDenied.
        permissionHelper.requestPermission(RequestCodes.STORAGE_READ_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE,
                ::onAlbumPermissionGranted, ::onAlbumPermissionDenied, ::onAlbumPermissionDenied,
                getString(R.string.permission_read))
    }

    fun selectPhoto() = openAlbum()

    /**
     * Drops the callbacks another screen may have left on ImageChecker, so the next photo goes
     * through the whole making.
     */
    fun resetImageState() {
        // ImageChecker holds these callbacks in shared state, so a value set by one screen stays
        // for the next unless it is cleared.
        ImageChecker.onGotBitmap = null
        ImageChecker.afterCheckAction = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            // Here init also gets spec, which the crop and background screens leave out.
            ImageChecker.init(spec, disposables)
            ImageChecker.handleImageRequest(this, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImageChecker.release()
    }

    override fun startDoodleActivity(imagePath: String, name: String?) {
        val intent = Intent(this, PictureEditActivity::class.java)
        intent.putExtra("spec", this.spec)
        // The made photo's path travels under the "image key" extra, next to the spec under
        // "spec".
        intent.putExtra("image key", imagePath)
        this.startActivity(intent)
    }

    override fun showErrorDialog(msg: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(msg)
                .build()
                .show()
    }
}
