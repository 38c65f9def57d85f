package com.cymezo.documentPhoto.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import com.cymezo.documentPhoto.R
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.model.http.SerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberResponse
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment
import com.cymezo.idPhotoVerify.ui.base.EmptyFragment
import com.cymezo.idPhotoVerify.ui.camera.CameraView2
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.edit.BeautifyItems
import com.cymezo.idPhotoVerify.ui.main.HostMainActivity
import com.cymezo.idPhotoVerify.ui.mine.SelfFragment
import com.cymezo.idPhotoVerify.ui.order.NewOrderSelectFragment
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.view.dialog.SpecDetailDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.huawei.hms.jos.JosApps
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import io.reactivex.Observable

/**
 * The main screen: home, my photos, all specs (its tab opens TotalSpecActivity) and mine. It also
 * makes the photo for the spec the spec screens hand back under "spec": the user picks a picture
 * from the album, the spec detail dialog asks for consent, SpecDetailPrivacyListener uploads the
 * picture, and startImageCreation has the server cut it out for the spec, polls the result, loads
 * it into PhotoComposer, gets its serial number and opens SaveActivity.
 */
class MainNewActivity : HostMainActivity(), CameraView2 {

    override val names = listOf("首页", "我的照片", "全部规格", "我的")

    override val selected = listOf(
        R.drawable.tab_home_selected,
        R.drawable.tab_photo_selected,
        R.drawable.tab_spec_selected,
        R.drawable.tab_mine_selected
    )

    override val unselected = listOf(
        R.drawable.tab_home_normal,
        R.drawable.tab_photo_normal,
        R.drawable.tab_spec_normal,
        R.drawable.tab_mine_normal
    )

    /**
     * The spec handed back last and its photo parameters; the photo is made for them.
     */
    private var spec: Spec? = null
    private var params: SpecInfo? = null

    override fun addFragments(top: Int) {
        fragments.add(MainHomeFragment().apply {
            arguments = Bundle().apply { putInt("padding", top) }
        })
        fragments.add(BaseRelayoutFragment.newInstance(top) { NewOrderSelectFragment() })
        fragments.add(BaseRelayoutFragment.newInstance(top) { EmptyFragment() })
        fragments.add(BaseRelayoutFragment.newInstance(top) { SelfFragment() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.totalSpec).setOnClickListener {
            simpleStart(TotalSpecActivity::class.java)
        }
        // A recreated screen gets its first intent again; it was handled then.
        if (savedInstanceState == null) {
            handleAutosave(intent)
            handleSpec(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleAutosave(intent)
        handleSpec(intent)
    }

    /**
     * A spec handed back under "spec" becomes the current spec, and the user picks the picture to
     * make its photo from. The extra is removed so it is handled once.
     */
    private fun handleSpec(intent: Intent?) {
        val spec = intent?.getParcelableExtra<Spec>("spec") ?: return
        intent.removeExtra("spec")
        this.spec = spec
        this.params = spec.photoParams.run {
            SpecInfo(backgroundColor, fileSize.map { it ?: "" }, format, dpi, isPrint, mmSize,
                pxSize, specId, specName, custom_text_box_height = custom_text_box_height)
        }
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        permissionHelper.requestPermission(
            RequestCodes.STORAGE_READ_REQUEST,
            permission,
            { chooseImage() },
            fail = {},
            showSettings = { showToSettingDialog(getString(R.string.permission_read)) },
            message = getString(R.string.permission_read)
        )
    }

    /**
     * Takes the picked picture from ImageChecker's album decoding instead of its upload; the
     * upload waits for the consent.
     */
    private val onPicturePicked: (Bitmap) -> Unit = { bitmap ->
        ImageChecker.onGotBitmap = null
        PhotoComposer.setOriginBitmap(bitmap)
        params?.let { showSpecDetail(it, 0) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2222: picture picked from the album by chooseImage
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK && spec != null) {
            ImageChecker.init(spec, disposables)
            ImageChecker.onGotBitmap = onPicturePicked
            ImageChecker.handleImageRequest(this, data)
        }
    }

    override fun onPause() {
        super.onPause()
        // A pick that failed to decode leaves the hook set; other screens' album picks must not
        // reach it.
        if (ImageChecker.onGotBitmap === onPicturePicked) {
            ImageChecker.onGotBitmap = null
        }
        // So does an upload after the consent that failed; other screens' uploads must not reach it.
        if (ImageChecker.afterCheckAction is SpecDetailPrivacyListener.LoadBitmapAction) {
            ImageChecker.afterCheckAction = null
        }
    }

    /**
     * A paid photo comes back with "autosave"; the order screen saves it.
     */
    private fun handleAutosave(intent: Intent?) {
        if (intent?.getBooleanExtra("autosave", false) == true) {
            startActivity(Intent(this, AppConfig.huaweiOrderActivity).putExtra("autosave", true))
        }
    }

    /**
     * 显示升级对话框
     */
    fun showUpdateDialog(isForced: Boolean, info: ApkUpgradeInfo) {
        JosApps.getAppUpdateClient(this).showUpdateDialog(this, info, isForced)
    }

    /**
     * Shows the current spec's detail dialog; its consent makes the photo for the spec, with
     * background index [index].
     */
    private fun showSpecDetail(params: SpecInfo, index: Int) {
        SpecDetailDialog(this, params, SpecDetailPrivacyListener(this, params, index)).show()
    }

    fun currentSpec(): Spec? = spec

    /**
     * Drops what was made from the previous picture: its keys and the background built on it.
     */
    fun clearPreviousImage(imageKey: String) {
        PhotoComposer.getSelectedSpecs().remove(imageKey)
        PhotoComposer.clearBack()
    }

    /**
     * Cuts the uploaded picture out for the current spec (cutout_beauty_cut/async), polls the
     * result while the server answers 482, loads it into PhotoComposer, then asks for the serial
     * number of the made photo and opens SaveActivity on background [index].
     */
    fun startImageCreation(imageKey: String, index: Int) {
        val spec = spec ?: return
        val params = params ?: return
        val request = AlgorithmRequest(
            user_size = spec.photoParams.specId,
            app_secret = "",
            keyMap = BeautifyItems.buildKeyMap(),
            backdrop_hex = null,
            has_support = false,
            key = imageKey
        )
        disposables.add(httpHelper.algorithm(request)
            .map(ResponseBodyExtractor())
            .flatMap { task ->
                httpHelper.algorithmResult(task.task_id ?: throw Throwable(task.error))
                    .map(ResponseBodyExtractor())
                    .flatMap(CheckAlgorithmResult)
                    .retryWhen(RetryOnError())
            }
            .flatMap { result ->
                Observable.fromCallable(LoadBitmapTask(result, true)).map { result }
            }
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({ result ->
                requestSerialNumber(params, result.result!!.map { it.key }, index)
            }, {
                hideLoading()
                LogErrorConsumer.accept(it)
            }))
    }

    private fun requestSerialNumber(params: SpecInfo, keys: List<String>, index: Int) {
        val responses = mutableListOf<SerialNumberResponse>()
        disposables.add(httpHelper.prepareSerialNumber(SerialNumberRequest(keys))
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnTerminate { hideLoading() }
            .subscribe(
                CollectSerialNumber(responses),
                LogItErrorConsumer,
                InvokeWithListAction({ openSave(params, it, index) }, responses)
            ))
    }

    private fun openSave(params: SpecInfo, responses: List<Any>, index: Int) {
        val result = (responses.firstOrNull() as? SerialNumberResponse)?.result ?: return
        startActivity(Intent(this, SaveActivity::class.java)
            .putExtra("spec", params)
            .putExtra("serialNumber", result)
            .putExtra("backNumber", index)
            .putExtra("beautify", PhotoComposer.isBeautyEnabled())
            .putExtra("clothed", false))
    }

    /**
     * Reached only when ImageChecker runs its own making flow, which this screen replaces with
     * startImageCreation; nothing is left to show then.
     */
    override fun startDoodleActivity(imagePath: String, name: String?) {
        hideLoading()
    }

    override fun showErrorDialog(msg: String) {
        TwoButtonAlertDialog.Builder(this)
            .title("请重新拍照")
            .message(msg)
            .build()
            .show()
    }
}
