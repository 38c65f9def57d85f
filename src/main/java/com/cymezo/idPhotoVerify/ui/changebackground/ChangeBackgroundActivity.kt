/*
 * Runs the replace-background tool in three steps. First, the album pick goes through ImageChecker
 * with a one-shot afterCheckAction that sends the uploaded key to the presenter's
 * changeBackground. Next, onBackgroundChanged stores the result, shows it and enables ordering.
 * Last, the order button confirms an order for the result's serial number, and onOrderConfirmed
 * opens PaymentActivity. The changeBackground field is the only state linking the steps.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraView2
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

/**
 * The replace-background tool: a picked photo is uploaded, the server puts it on a new
 * background, and the result is ordered and paid.
 */
class ChangeBackgroundActivity : BaseActivity(), ChangeBackgroundView, CameraView2 {

    private val presenter = ChangeBackgroundPresenter()
    private var changeBackground: ChangeBackground? = null

    override fun getViewId(): Int = R.layout.activity_change_background

    override fun initUI() {
        setTitle("换背景")
        presenter.attachView(this)
        findViewById<View>(R.id.pick).setOnClickListener { chooseFromAlbum() }
        // The order button starts disabled and is enabled only in onBackgroundChanged. The let
        // also skips the request while no result is stored.
        findViewById<View>(R.id.order).apply {
            isEnabled = false
            setOnClickListener {
                changeBackground?.let {
                    presenter.confirmOrder(ConfirmOrderRequest(it.serialNumber, true, 0, "", false))
                }
            }
        }
    }

    private fun chooseFromAlbum() {
        // Only the third callback reacts; an outright refusal does nothing.
        permissionHelper.requestPermission(RequestCodes.STORAGE_READ_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE,
                { chooseImage() },
                {},
                { showToSettingDialog(getString(R.string.permission_read)) },
                getString(R.string.permission_read))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            ImageChecker.init(disposables)
            // Clearing onGotBitmap keeps a callback left by another screen from also receiving
            // this photo.
            ImageChecker.onGotBitmap = null
            // The uploaded key goes to the background change instead of the ID photo making.
            ImageChecker.afterCheckAction = { key ->
                presenter.changeBackground(key)
                ImageChecker.afterCheckAction = null
            }
            ImageChecker.handleImageRequest(this, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackgroundChanged(changeBackground: ChangeBackground) {
        this.changeBackground = changeBackground
        // Only the first URL is shown. With no URL the old image stays, yet ordering is still
        // enabled.
        changeBackground.url?.firstOrNull()?.let {
            ImageLoadRequest(disposables).withUrl(it).into(findViewById<ImageView>(R.id.image))
        }
        findViewById<View>(R.id.order).isEnabled = true
    }

    override fun onOrderConfirmed(confirmedOrder: ConfirmedOrder) {
        // The fee passed is AppConfig's base price; only orderId is taken from the confirmed
        // order.
        startActivity(Intent(this, PaymentActivity::class.java)
                .putExtra("order id", confirmedOrder.orderId)
                .putExtra("SMUDGE_RESULT", AppConfig.config.basePrice())
                .putExtra("spec name", "换背景")
                .putExtra("pay from", "ChangeBackground"))
    }

    /**
     * This screen never opens the editor, so the callback does nothing.
     */
    override fun startDoodleActivity(imagePath: String, name: String?) {
    }

    override fun showErrorDialog(msg: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新选择照片")
                .message(msg)
                .build()
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching and releasing pair with attachView in initUI and with ImageChecker.init in
        // onActivityResult.
        presenter.detachView()
        ImageChecker.release()
    }
}
