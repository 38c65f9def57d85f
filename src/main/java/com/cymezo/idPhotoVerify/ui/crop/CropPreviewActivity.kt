/*
 * Prepares a crop. The album pick goes through ImageChecker with only a one-shot onGotBitmap,
 * whose bitmap is stored in CropBitmapCache and shown. Tapping the spec name loads specs through
 * the presenter, which calls back showSpecList. A picked spec is kept in the spec field and
 * labelled on screen. toCrop needs the cached bitmap and, when a spec is chosen, passes its pixel
 * size, KB bounds and label to ImageCropActivity as extras.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog

/**
 * The crop tool's first step: pick a photo and a target spec, then crop it in ImageCropActivity.
 * Without a spec the crop uses ImageCropActivity's default size.
 */
class CropPreviewActivity : BaseActivity(), CropView {

    private val presenter = CropPresenter()
    private var spec: Spec? = null

    override fun getViewId(): Int = R.layout.activity_crop_preview

    override fun initUI() {
        setTitle("照片裁剪")
        presenter.attachView(this)
        findViewById<View>(R.id.pick).setOnClickListener { chooseFromAlbum() }
        findViewById<View>(R.id.specName).setOnClickListener { presenter.loadSpecs() }
        findViewById<View>(R.id.toCrop).setOnClickListener { toCrop() }
    }

    private fun chooseFromAlbum() {
        permissionHelper.requestPermission(RequestCodes.STORAGE_READ_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE,
                { chooseImage() },
                {},
                { showToSettingDialog(getString(R.string.permission_read)) },
                getString(R.string.permission_read))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            // The picked photo is only decoded here; nothing is uploaded before the crop.
            ImageChecker.init(disposables)
            // With afterCheckAction null and onGotBitmap clearing itself, only the first decoded
            // bitmap reaches showBitmap.
            ImageChecker.afterCheckAction = null
            ImageChecker.onGotBitmap = { bitmap ->
                showBitmap(bitmap)
                ImageChecker.onGotBitmap = null
            }
            ImageChecker.handleImageRequest(this, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showBitmap(bitmap: Bitmap) {
        // toCrop checks this cache, so a photo counts as picked only once this line has run.
        CropBitmapCache.sourceImage = bitmap
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
    }

    /**
     * The crop specs in a popup over the dimmed screen.
     */
    override fun showSpecList() {
        hideProgress()
        val specs = presenter.specList
        val list = ListView(this)
        list.setBackgroundColor(Color.WHITE)
        // Items are built from specs in the same order, so a tapped position indexes straight back
        // into specs.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, specs.map { it.photoParams.specName })
        val popup = PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, resources.displayMetrics.heightPixels / 2, true)
        list.setOnItemClickListener { _, _, position, _ ->
            selectSpec(specs[position])
            popup.dismiss()
        }
        popup.setOnDismissListener(DimRestoreListener(this))
        // The window is dimmed to half alpha while the popup shows. The dismiss listener is set
        // beforehand, so every way of closing the popup, a pick included, goes through it.
        window.attributes = window.attributes.apply { alpha = 0.5f }
        popup.showAtLocation(findViewById<View>(R.id.root), Gravity.BOTTOM, 0, 0)
    }

    private fun selectSpec(spec: Spec) {
        this.spec = spec
        findViewById<TextView>(R.id.specName).text = spec.photoParams.specName + "  " + spec.pxString
    }

    private fun toCrop() {
        if (CropBitmapCache.sourceImage == null) {
            ToastUtils.showShort("请先选择照片")
            return
        }
        val intent = Intent(this, ImageCropActivity::class.java)
        spec?.photoParams?.let { params ->
            val width = params.pxSize[0].toInt()
            val height = params.pxSize[1].toInt()
            // File sizes are in bytes; the crop screens count whole KB.
            val sizeMin = params.fileSize.getOrNull(0)?.takeIf { it.isNotEmpty() }?.toInt()?.div(1024) ?: 1
            // Example: fileSize ["10240", "40960"] gives 10 and 40 KB. An empty or missing entry
            // falls back to 1 for the minimum and 100 for the maximum, so [null, "30720"] gives 1
            // to 30.
            val sizeMax = params.fileSize.getOrNull(1)?.takeIf { it.isNotEmpty() }?.toInt()?.div(1024) ?: 100
            // The "size" label then reads like "<name>：295 * 413 px  大小：10 - 40 kb".
            intent.putExtra("width", width)
                    .putExtra("height", height)
                    .putExtra("sizeMin", sizeMin)
                    .putExtra("sizeMax", sizeMax)
                    .putExtra("specName", params.specName)
                    .putExtra("size", params.specName + "：" + width + " * " + height + " px  大小：" + sizeMin + " - " + sizeMax + " kb")
        }
        startActivity(intent)
    }

    /**
     * The crop order is made by ImageCropFinishActivity.
     */
    override fun showPaymentInfo(fee: Int, orderId: String) {
    }

    /**
     * Required by the view interface; this screen never opens the editor.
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
