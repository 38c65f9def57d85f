/*
 * Shared base for the home screen: it wires up a MainPresenter and provides navigation helpers
 * that subclasses call. initEvent creates the presenter, attaches this activity as its MainView
 * and starts it. onDestroy detaches it again. The MainView callbacks here are empty defaults. Some
 * helpers log a Umeng click event before they open their screen.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Intent
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.changebackground.ChangeBackgroundActivity
import com.cymezo.idPhotoVerify.ui.crop.CropPreviewActivity
import com.cymezo.idPhotoVerify.ui.order.OrderListSelectActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.umeng.analytics.MobclickAgent

abstract class BaseMainActivity : BaseActivity(), MainView {


    /**
     * Null until initEvent runs, and still set after onDestroy detaches it. Reach it with safe
     * calls.
     */
    protected var mainPresenter:MainPresenter? = null

    protected fun customerService(){
        simpleStart(ServiceActivity::class.java)
    }

    /**
     * apply runs on the Unit that onEvent returns, so the click is logged before the activity
     * starts.
     */
    fun crop() = MobclickAgent.onEvent(this, CountClick.HomeCrop.key).apply{ simpleStart(CropPreviewActivity::class.java)}


    protected fun intentOrderList() = simpleStart(OrderListSelectActivity::class.java)




    fun replaceBackground() = MobclickAgent.onEvent(this, CountClick.HomeReplaceBackground.key).apply{simpleStart(ChangeBackgroundActivity::class.java)}

    protected fun shipping(){
        openUrl(AppConfig.config.shippingUrl)
    }

    protected fun question(){
        openUrl(AppConfig.config.questionUrl)
    }
    protected fun photoAPI(){
        openUrl(AppConfig.config.photoApiUrl)
    }

    /**
     * Calls ShareHelper's app-link share with argument 0. No camera is involved here.
     */
    protected fun takePhoto() = ShareHelper.instance.shareAppLink(this,0)
    override fun initEvent() {
        // attachView runs before start, so the presenter already has its view when start begins.
        mainPresenter = MainPresenter().apply {
            attachView(this@BaseMainActivity)
            start()
        }
    }


    /**
     * Empty MainView callbacks. A subclass must override them to show anything.
     */
    override fun showSpecs(result: List<Spec>) {

    }

    override fun showAds(result: List<Ad>) {

    }

    override fun showLoading() {

    }

    override fun hideLoading2() {

    }

    /**
     * Closes the activity directly, skipping the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Both search entry points open SearchActivity and differ only in the activity_switch extra: 0
     * here and 1 in openSearchPhoto.
     */
    fun openSearchSpec() = startActivity(Intent(this, SearchActivity::class.java).putExtra("activity_switch", 0))


    fun openSearchPhoto() = startActivity(Intent(this, SearchActivity::class.java).putExtra("activity_switch", 1))



    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        mainPresenter?.detachView()
    }
}
