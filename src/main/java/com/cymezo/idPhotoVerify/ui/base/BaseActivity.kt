/*
 * Abstract base screen that every subclass builds on, running a fixed startup sequence in
 * onCreate: inflate the layout from getViewId, register in ActivityStack, tint the status bar,
 * inject dependencies through App.component, create the PermissionHelper, set up the toolbar, then
 * call the initUI and initEvent hooks. The same instance holds the progress dialog, the image
 * loading dialog and the "next" menu item, and the loading, hiding and menu helpers all read and
 * write these fields. RxJava subscriptions gather in a lazily created CompositeDisposable that is
 * disposed in onDestroy. Navigation helpers start other screens with slide animations or
 * task-clearing flags, and the BaseView overrides simply forward to the loading and error methods.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.InflateException
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.OssService
import com.cymezo.idPhotoVerify.ui.web.PhotoWebActivity
import com.cymezo.idPhotoVerify.util.AccountPresenter
import com.cymezo.idPhotoVerify.util.ActivityStack
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PermissionHelper
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.view.dialog.ImageLoading
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import dagger.Lazy

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Implements BaseView by exposing the injected services, Gson and the disposable container, and by
 * mapping its message and progress calls onto this class's dialog methods.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    @Inject
    protected lateinit var ossService: OssService
    @Inject
    protected lateinit var baseService: ApiService

    @Inject
    lateinit var accountManager: Lazy<AccountPresenter>

    /**
     * Created lazily by initLoadingDialog on the first showLoading call and reused afterwards, so
     * a custom message stays until it is replaced.
     */
    protected var dialog: ProgressDialog? = null
    private var imageDialog: ImageLoading? = null
    /**
     * The R.id.next menu item, captured in onCreateOptionsMenu; until the menu exists it is null
     * and hideNext, showNext, setNextEnabled and setNext do nothing.
     */
    private var item: MenuItem? = null
    lateinit var permissionHelper: PermissionHelper
    private var compositeDisposables: CompositeDisposable? = null

    /**
     * Returning 0 makes setContentView skip inflation, leaving the subclass to build its own
     * content.
     */
    abstract fun getViewId(): Int

    open fun initUI() {}

    open fun initEvent() {}


    protected fun setHomeAsUpIndicator(id: Int) {
        this.supportActionBar?.setHomeAsUpIndicator(id)
    }

    @Inject
    override lateinit var gson: Gson


    open fun gson(): Gson {
        return gson
    }

    open fun context(): BaseActivity {
        return this
    }

    open fun baseService(): ApiService {
        return baseService
    }

    open fun ossService(): OssService {
        return ossService
    }

    override val context2: Context get() = this

    override val httpHelper: ApiService get() = baseService

    override val apiService: OssService get() = ossService

    /** Also reached as getAccountManager(). */
    @JvmName("accountManagerFn")
    fun getAccountManager(): Lazy<AccountPresenter> = accountManager

    /**
     * A new container is made when none exists or the current one is disposed, so access after
     * onDestroy yields a fresh, undisposed container rather than one that would instantly dispose
     * new subscriptions.
     */
    override val disposables: CompositeDisposable get() {
        if (compositeDisposables == null || compositeDisposables!!.isDisposed) {
            compositeDisposables = CompositeDisposable()
        }
        return compositeDisposables!!
    }

    override fun showMessage(text: String) = showLoading(text)

    override fun showMessageRes(res: Int) = showLoading(res)

    override fun handleError(e: Throwable) = showError(e)

    override fun hideProgress() = hideLoading()

    override fun showLoadingDefault() = showLoading()

    /**
     * Posts to the UI thread so it can be called from background callbacks; the dialog is shown as
     * not cancelable.
     */
    open fun showLoading(text: String) {
        runOnUiThread { showLoading(text, false) }
    }

    open fun showLoading(@StringRes id: Int) {
        showLoading(getString(id))
    }

    open fun showError(e: Throwable) {
        ToastUtils.instance.showError(e)
    }

    /**
     * isShowing is checked on the calling thread, while the dismiss itself is posted to the UI
     * thread.
     */
    open fun hideLoading() {
        if (dialog != null && dialog!!.isShowing) {
            runOnUiThread {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
        }
        if (imageDialog != null && imageDialog!!.isShowing) {
            runOnUiThread {
                imageDialog!!.dismiss()
            }
        }
    }

    open fun showLoading() {
        showLoading(null, false)
    }

    /**
     * Order matters: the layout must exist before initToolbar calls findViewById, and injection
     * happens after setContentView, so getViewId must not rely on injected fields, while initUI
     * and initEvent can.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigning instead of OR-ing replaces any other system UI flags with light status bar
        // icons only.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setContentView()
        ActivityStack.addActivity(this)
        resolveTint()
        App.component.inject(this)

        permissionHelper = PermissionHelper(this)
        initToolbar()

        initUI()
        initEvent()
    }


    /**
     * Handled items are still passed to super and tracked by the analytics helper, and the result
     * returned is whatever super reports.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.next -> {
                onNextPressed()
            }
            android.R.id.home -> {
                home()
            }
        }
        val onOptionsItemSelected = super.onOptionsItemSelected(item)
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)

        return onOptionsItemSelected
    }

    /**
     * The next item starts hidden after every menu inflation; setNextAction then runs so a
     * subclass can label or show it through setNext or showNext.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)

        if (menu != null) {
            item = menu.findItem(R.id.next)
            hideNext()
            setNextAction()
        }

        return super.onCreateOptionsMenu(menu)
    }

    protected open fun home() {
        onBackPressed()
    }

    /**
     * Finishes with a slide-out animation instead of the default back behavior; home() and the
     * hardware back key both route here.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    /**
     * Unregisters from ActivityStack, dismisses any loading dialog and disposes pending
     * subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeActivity(this)
        hideLoading()
        if (compositeDisposables != null) {
            compositeDisposables!!.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // The back key is consumed here so it always goes through onBackPressed and its animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Results are forwarded to PermissionHelper, with grantResults passed before permissions, and
     * super is not called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults, permissions)
    }

    /**
     * Hides any current dialog first, then replaces the field with a new spinner dialog that uses
     * the default loading text.
     */
    protected fun initLoadingDialog() {
        hideLoading()
        this.dialog = ProgressDialog(this, R.style.ProgressDialogTheme)
        dialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog!!.setMessage(getString(R.string.loading_data))
    }

    protected open fun setNextAction() {
    }

    protected fun hideNext() {
        if (item != null) {
            item!!.isVisible = false
        }
    }

    protected fun showNext() {
        if (item != null) {
            item!!.isVisible = true
        }
    }


    protected fun setNextEnabled(enabled: Boolean) {
        if (item != null) {
            item!!.isEnabled = enabled
        }
    }


    protected fun setTintColor(@ColorInt color: Int) {
        window.statusBarColor = color
    }

    /**
     * 初始化ContentView
     */
    private fun setContentView() {
        val viewId = getViewId()
        // An InflateException is logged and finish() is called, yet onCreate still runs the
        // remaining steps after this returns.
        if (viewId == 0) return
        try {
            setContentView(viewId)
        } catch (e: InflateException) {
            LogHelper.instance.logError(e)
            finish()
        }
    }

    /**
     * 设置主题色
     */
    private fun resolveTint() {
        val value = TypedValue()
        // With resolveRefs true, value.data holds the resolved colorPrimaryDark color, which
        // becomes the status bar color.
        this.theme.resolveAttribute(R.attr.colorPrimaryDark, value, true)
        setTintColor(value.data)
    }

    /**
     * 设置ToolBar
     */
    private fun initToolbar() {
        // The toolbar is optional; layouts without R.id.toolbar keep whatever action bar the theme
        // provides.
        if (findViewById<View>(R.id.toolbar) == null) return

        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            val navigationIcon = findViewById<Toolbar>(R.id.toolbar).navigationIcon
            if (navigationIcon != null) {
                // Tints the toolbar's up arrow with title_color, since enabling the home button
                // alone leaves it in the theme's default color.
                navigationIcon.setTint(this.resources.getColor(R.color.title_color))
            }

        }
    }

    protected open fun onNextPressed() {}

    /**
     * 设置标题
     */
    protected fun setTitle(titleString: String? = null) {
        // Writes to a TextView with id titleView rather than the action bar title, which is
        // disabled in initToolbar; passing null clears the text.
        val textView = findViewById<TextView>(R.id.titleView)
        if (textView != null) {
            textView.text = titleString
        }
    }

    /**
     * Sets the next item's label and makes it visible; before the menu exists only showNext runs,
     * which does nothing either.
     */
    protected fun setNext(s: String) {
        if (item != null) {
            item!!.title = s
        }
        showNext()
    }

    protected fun hideHome(){
        if (this.supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    }


    /**
     * Hides the navigation bar in sticky immersive mode with a stable, full-screen layout.
     */
    fun hideNavigationBar() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    private fun showUrl(url: String, openWithWebView:Boolean, show: Boolean = false, titleString:String? = null) {
        // All four settings travel as extras under the keys url, OPEN_WITH_WEB_VIEW, show and
        // titleString.
        startActivity(Intent(this,PhotoWebActivity::class.java)
                .putExtra("url", url)
                .putExtra("OPEN_WITH_WEB_VIEW", openWithWebView)
                .putExtra("show", show)
                .putExtra("titleString",titleString)
        )
    }

    fun showUrlWithWebView(url: String,show:Boolean=false,titleString:String?=null) {
        showUrl(url, true,show,titleString)
    }
    /**
     * Null or empty URLs are ignored; others open with OPEN_WITH_WEB_VIEW false.
     */
    fun openUrl(url: String?) {
        if (url != null && url.isNotEmpty()) {
            showUrl(url, false)
        }
    }

    /**
     * start and simpleStart build the same plain intent.
     */
    fun start(clazz: Class<out AppCompatActivity>) {
        startActivity(Intent(this, clazz))
    }
    fun simpleStart(clazz: Class<out AppCompatActivity>) {
        startActivity(Intent(this, clazz))
    }

    fun toMain() {
        clearAndStart(AppConfig.mainClass)
    }

    fun toSystemSettings() {
        AlertDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setMessage("跳转系统设置界面")
                .setPositiveButton(android.R.string.ok) { _, _ -> ShareHelper.instance.openAppSettings(this) }.show()
    }

    protected fun translateY(view: View, start: Float, end: Float) {
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", start, end)
        // Runs for 300 ms after a 50 ms start delay, easing in and out.
        animator.duration = 300.toLong()
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.startDelay = 50
        animator.start()
    }


    fun chooseImage() {
        val intent = Intent().setAction(Intent.ACTION_PICK).setType("image/*")
        try {
            // Request code 2222 identifies the picked image when the result comes back to this
            // activity.
            startActivityForResult(intent, 2222)
        } catch (e: Exception) {
            // Any failure to launch, such as no gallery app being present, is logged and shown as
            // a short toast.
            LogHelper.instance.logAndroid(e.message)
            ToastUtils.instance.showShort(e.message.toString())
        }

    }

    /**
     * param clazz //类
     */
    fun clearAndStart(clazz: Class<out BaseActivity>) {
        val intent = Intent(this, clazz)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP//clear从当前clazz的下一个activity开始，移除掉至指定实例间的所有活动 设为singleTop后为 进栈
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)//动态切换
    }

    fun clearTaskAndStart(clazz: Class<out BaseActivity>) {
        val intent = Intent(this, clazz)
        // CLEAR_TASK with NEW_TASK empties the whole task, so clazz becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)//动态切换
    }

    fun dial(phoneNumber: String) {
        try {
            // Adds the scheme only when absent: "12345" becomes "tel:12345", while "tel:12345"
            // stays unchanged.
            val uri = if (!phoneNumber.startsWith("tel:")) "tel:$phoneNumber" else phoneNumber
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(uri))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.instance.showShort(getString(R.string.no_call_app))
        }
    }

    /**
     * A null text keeps the dialog's previous message; nothing is shown while the activity is
     * finishing, and a RuntimeException from show() is logged instead of thrown.
     */
    fun showLoading(text: String?, cancelable: Boolean) {
        if (dialog == null) {
            initLoadingDialog()
        }
        if (dialog != null) {
            if (text != null) dialog!!.setMessage(text)
            dialog!!.setCancelable(cancelable)
            if (!isFinishing) {
                try {
                    dialog!!.show()
                } catch (e: RuntimeException) {
                    LogHelper.instance.logError(e)
                }
            }
        }
    }

    fun showLoadingDialog(text: String?, cancelable: Boolean) = showLoading(text, cancelable)

    fun dismissLoadingDialog() = hideLoading()

    /**
     * The image loading dialog is created once and reused; it is dismissed through hideLoading.
     */
    fun showImageLoading(message: String) {
        if (imageDialog == null) {
            imageDialog = ImageLoading(this)
        }
        imageDialog!!.showLoading(message)
    }

    /**
     * The dialog's single labeled button opens this app's system settings page.
     */
    fun showToSettingDialog(message: String) {
        TwoButtonAlertDialog.Builder(this)
                .ok("去设置") {
                    ShareHelper.instance.openAppSettings(this)
                }
                .title(message)
                .build().show()
    }
}
