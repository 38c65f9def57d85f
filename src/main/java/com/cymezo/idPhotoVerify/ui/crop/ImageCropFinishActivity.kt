/*
 * Shows the cropped photo held in CropBitmapCache and, on save, redraws it at the requested pixel
 * size, runs a quality check and then sends a crop request through CropPresenter. The check's
 * result arrives through ImageChecker.afterCheckAction, so that callback must be set before
 * checkQuality is called. On the vivo channel the request is sent only once the account is bound;
 * otherwise a WeChat/QQ login dialog opens, and LoginHelper and the account manager call back into
 * this activity. The account listener is attached in onResume and detached in onDestroy, and
 * showPaymentInfo opens PaymentActivity with the fee and order id.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.CropRequest
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraView2
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.AccountPresenter
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_image_crop_finish.*

class ImageCropFinishActivity : BaseActivity(), CropView, CameraView2, LoginHelper.LoginCallback, AccountPresenter.AccountListener {



    // Divisor for both axes when drawing the cropped image; scale 2 turns a 590x826 crop into
    // 295x413.
    private var scale = 0F
    // Output width and height in pixels, read from the intent with defaults of 295 and 413.
    private var width = 0
    private var height = 0

    private var specName: String? = null
    // Size limits in KB; CropRequest gets them times 1024, so sizeMax 100 becomes 102400.
    private var sizeMax: Int = 100
    private var sizeMin: Int = 1

    /** 上传裁好的图片 */
    private fun submitCroppedImage() {
        // The save click sets previewImage just before this call; if it is null, nothing is
        // checked or sent.
        val cachePreviewImage = CropBitmapCache.previewImage
        cachePreviewImage?.let {
            //检查图片质量
            ImageChecker.afterCheckAction = setAfterCheckAction@{ key ->
                when(ImageUtils.instance.getChannel(this).toLowerCase()){
                    "vivo" ->{
                        //vivo渠道需先绑定账户
                        if(accountManager.get().getInfo()== null ||
                                accountManager.get().getInfo()?.result?.whether_bind_account != true){
                            // With no account info or no bound account, only the login dialog
                            // opens and no crop request is sent.
                            showLoginDialog()
                            return@setAfterCheckAction
                        }

                        // A missing specName falls back to "自定义".
                        val cropRequest = CropRequest(key, false,
                                listOf(width, height), listOf(sizeMin * 1024, sizeMax * 1024), specName
                                ?: "自定义", true)
                        presenter?.cropImage(cropRequest)
                        // The action is cleared after sending so a later check does not send this
                        // request again.
                        ImageChecker.afterCheckAction = null
                    }

                    else->{
                        val cropRequest = CropRequest(key, false,
                                listOf(width, height), listOf(sizeMin * 1024, sizeMax * 1024), specName
                                ?: "自定义", true)
                        presenter?.cropImage(cropRequest)
                        ImageChecker.afterCheckAction = null
                    }
                }



            }
            // Starts the check; the limits are passed in KB, unconverted.
            presenter?.checkQuality(it, sizeMax, sizeMin)
        }
    }

    override fun getViewId(): Int  = R.layout.activity_image_crop_finish
    private var presenter: CropPresenter? = null

    override fun onInfoLoaded(type: Int, rechargeInfo: Info?) {
        hideProgress()
    }

    // Draws croppedImage from the top-left onto a blank width x height ARGB bitmap, scaled by
    // 1/scale; pixels past the edge are cut off and uncovered areas stay transparent. A null cache
    // entry throws here.
    fun createCroppedImage(): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isFilterBitmap = true
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        val matrix = Matrix()
        matrix.postScale(1F / scale, 1F / scale)
        val croppedImage =  CropBitmapCache.croppedImage
        canvas.drawBitmap(croppedImage!!, matrix, paint)
        return image
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Lollipop the status bar is transparent with dark icons; on KitKat it is only made
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        try {
            // getIdentifier returns 0 when the resource is missing, which gives 0 padding; any
            // exception leaves the padding unchanged.
            root.setPadding(0, 0, 0,
                    resources.getIdentifier("navigation_bar_height", "dimen", "android").takeIf { it != 0 }?.let {
                        resources.getDimensionPixelSize(resources.getIdentifier(
                                "navigation_bar_height", "dimen",
                                "android"))
                    } ?: run { 0 })
        } catch (ignored: Exception) {
        }


        presenter = CropPresenter()
                .apply { attachView(this@ImageCropFinishActivity) }
        width = this.intent.getIntExtra("width", 295)
        height = this.intent.getIntExtra("height", 413)
        sizeMin = this.intent.getIntExtra("sizeMin", 1)
        sizeMax = this.intent.getIntExtra("sizeMax", 100)

        scale = this.intent.getFloatExtra("scale", 1F)
        specName = intent.getStringExtra("specName")
        val size = intent.getStringExtra("size")
        // With no cropped image in the cache, the screen is left through back navigation.
        if(CropBitmapCache.croppedImage == null){
            onBackPressed()
        }
        image.setImageBitmap( CropBitmapCache.croppedImage)
        // The preview must be built before submitting, because submitCroppedImage reads it from
        // the cache.
        storage.setOnClickListener {
            CropBitmapCache.previewImage = createCroppedImage()
            submitCroppedImage()
        }
        // The size string from the intent is shown as given.
        text.text = size
        back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun showSpecList() {
        hideProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here pairs with the attach in onResume and prepareLogin.
        presenter?.detachView()
        accountManager.get().detach(this, this)
    }

    override fun onResume() {
        super.onResume()
        accountManager.get().attach(this, this)
        // Refreshes account info, which the vivo branch reads; onInfoLoaded only hides the
        // progress.
        accountManager.get().fetchInfo(1)
    }




    // Returns the system navigation bar height only when the device has neither a permanent menu
    // key nor a back key; otherwise 0.
    fun getNavigationBarHeight(): Int {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        if (!hasMenuKey && !hasBackKey) {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    // Records an analytics event, then opens PaymentActivity, passing the fee under
    // "SMUDGE_RESULT" and the order id as extras.
    override fun showPaymentInfo(fee: Int, orderId: String) {
        MobclickAgent.onEvent(this, CountClick.PayCropPhoto.key)
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("spec id", -2)
        intent.putExtra("SMUDGE_RESULT", fee)
        intent.putExtra("order id", orderId)
        intent.putExtra("pay from", "Crop")
        this@ImageCropFinishActivity.startActivity(intent)
    }

    fun onImageCropped() {}
    override fun showBitmap(bitmap: Bitmap) { }
    // Shows the message in a dialog titled "请重新拍照".
    override fun showErrorDialog(message: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(message)
                .build()
                .show()
    }









    override fun startDoodleActivity(imageKey: String, originKey: String?) { }

    override fun onUnbindError() {
        ToastUtils.instance.showLong("退出成功，账户信息刷新失败")
    }
    // Each button starts its own login flow; the dialog only dispatches.
    fun showLoginDialog(){
        val loginDialog =  LoginDialog(this)
        loginDialog.setOnWechat {
            loginWechat()
        }
        loginDialog.setOnQq {
            loginQq()

        }
        loginDialog.createDialog()
        loginDialog.show()

    }
    // Shows a loading dialog and registers this activity with LoginHelper and the account manager,
    // so login results reach the callbacks below.
    private fun prepareLogin() {
        showLoadingDialog("加载中，马上好",true)
        LoginHelper.instance.setListener(this)
        accountManager.get().attach(this, this)
    }
    private fun loginQq() {
        val tencent = App.instance.component.tencent()
        // QQ login starts only without a valid session; with one, the click does nothing.
        if (!tencent.isSessionValid) {
            prepareLogin()
            LoginHelper.instance.loginWithQQ(this, tencent)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded first so LoginHelper can finish the QQ login flow.
        LoginHelper.instance.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onRequestStarted() {
        hideProgress()
    }

    override fun onLoginFailed(msg: String) {
        hideProgress()
    }

    // Asks which account keeps its orders: OK hands the result to the account manager, and cancel
    // only hides the progress.
    override fun onLoginSuccess(loginResult: LoginResult) {

        TwoButtonAlertDialog.Builder(this)
                .title("请选择需要保留的订单号")
                .message("检测到你在游客状态及正在登录的账户下都存在订单，请选择需要保留订单的账户，未被选择的账户下的订单会被清除")
                .ok("登录账户") {
                    accountManager.get().onLoginSucceeded(loginResult)
                }
                .cancel("游客账户") {
                    hideProgress()
                }
                .build()
                .show()
    }

    // The platform openid and token are exchanged for an account login.
    override fun onLoginSuccess(platform: String, openid: String, token: String) {
        accountManager.get().loginWithOpenId(openid, token)
    }

    override fun onLoginMessage(code: String) {
        // The WeChat code is passed to the account manager, and the progress is hidden at once.
        accountManager.get().loginWithWechatCode(code)
        hideProgress()
    }

    private fun loginWechat(){
        // Without WeChat installed, only a toast is shown and no login starts.
        if (App.instance.wxApi.isWXAppInstalled) {
            prepareLogin()
            LoginHelper.instance.requestIdPhotoLogin(App.instance.wxApi)
        } else {
            ToastUtils.instance.showShort("未安装微信或者当前版本过低")
        }
    }

    override fun onUnbound() {
        ToastUtils.instance.showLong("登录成功，账户信息刷新失败")
    }

    override fun onError(e: Throwable) {
        hideProgress()
    }
}
