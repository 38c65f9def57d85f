/*
 * Drives the home screen's startup requests. On the first attachView it logs a Umeng home event
 * and makes sure a user key exists. With a stored key it goes straight to loading configurations.
 * Otherwise it requests a key, saves it as the user id and in the app config, and then loads
 * configurations. The configuration result is applied to the global AppConfig, and a failure turns
 * off isHomeEnabled. Separate public calls fetch hot specs, phone numbers and announcements. Each
 * maps the response body, applies ErrorHandler's scheduler transformer, and hands the result to
 * the view or to PrefsStore.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Configurations
import com.cymezo.idPhotoVerify.model.http.PhoneNumbers
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PrefsStore
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import java.util.Collections
import kotlin.text.isBlank

class MainPresenter : BasePresenter<MainView>() {
    /**
     * Makes the startup event and user-key work run once for each presenter instance, even if a
     * view is attached again.
     */
    private var hasTrackedView: Boolean = false

    override fun attachView(view: MainView) {
        super.attachView(view)

        if (hasTrackedView) {
            return
        }
        hasTrackedView = true

        MobclickAgent.onEvent(view.context2, CountClick.Home.key)

            fetchUserKey()
    }

    private fun fetchUserKey() {
         // If isBlank returns false for userKey, the user key request is skipped and
         // configurations load directly.
         if(!AppConfig.config.userKey.isBlank()){
             view?.showLoading()
             loadConfigurations()
            }else{
             view?.let { mainView ->
             disposables.add(mainView.httpHelper.userKey()
                .map(ResponseBodyExtractor())
                .compose(ErrorHandler.getSchedulerTransformer())
                .subscribe({
                    // Configurations load only when the response has a userKey. The id is stored
                    // and the config's user key set before the request starts.
                    it.userKey?.let {
                        PrefsStore.instance.userId = it
                        AppConfig.config.setUserKey(it)
                        loadConfigurations()
                    }
                   view?.showLoading()
                },
                    {
                        view?.showLoading()
                        LogHelper.instance.logAndroid(it.localizedMessage)
                        ToastUtils.instance.showError(it)
                    }
                )
            )}}

    }

    private fun loadConfigurations() {
        // Every step uses a safe call, so no request is made when no view is attached.
        view?.httpHelper?.configurations()
            ?.map(ResponseBodyExtractor())
            ?.compose(ErrorHandler.getSchedulerTransformer())
            ?.subscribe(ConfigurationsConsumer, ConfigErrorConsumer)
    }

    private fun showSpecs(specs: Specs) {
        val list = specs.result
        // A null or empty result shows a toast and still passes an empty list, never null, to the
        // view.
        if (list.isNullOrEmpty()) {
            ToastUtils.instance.showShort("服务器返回首页热搜列表为空")
        }
        view?.showSpecs(list.orEmpty())
    }
    fun loadSpecs() {
        // The request path is read from AppConfig each time this is called.
        view?.httpHelper?.specs(AppConfig.config.hotSpecsPath)
            ?.map(ResponseBodyExtractor())
            ?.compose(ErrorHandler.getSchedulerTransformer())
            ?.subscribe(
                {
                    showSpecs(it)
                },
                {view?.hideLoading2()
                    ToastUtils.instance.showError(it)
                }
            )

    }

    fun loadPhoneNumbers() {
        view?.httpHelper?.phoneNumbers()
            ?.map(ResponseBodyExtractor())
            ?.compose(ErrorHandler.getSchedulerTransformer())
            ?.subscribe(PhoneNumbersConsumer, ErrorLogConsumer)
    }

    fun loadAnnouncements() {
        view?.httpHelper?.ads("announcement")
            ?.map(ResponseBodyExtractor())
            ?.compose(ErrorHandler.getSchedulerTransformer())
            ?.subscribe(
                {
                    // The result is asserted non-null. In RxJava a throw from the success consumer
                    // is routed to the error consumer below, which logs it and shows an empty
                    // list.
                    view?.showAds(it.result!!)
                },
                {
                    LogHelper.instance.logAndroid(it.localizedMessage)
                    view?.showAds(Collections.emptyList())
                }
            )
    }


    private object ConfigurationsConsumer : Consumer<Configurations> {
        override fun accept(configurations: Configurations) {
            AppConfig.config.applyConfigurations(configurations)
        }
    }

    private object ConfigErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // A failed configuration load turns off the home flag in the global config.
            AppConfig.config.isHomeEnabled = false
        }
    }

    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogHelper.instance.logError(t.localizedMessage)
        }
    }

    private object PhoneNumbersConsumer : Consumer<PhoneNumbers> {
        override fun accept(numbers: PhoneNumbers) {
            // Each field is asserted non-null. A throw here goes to ErrorLogConsumer, which only
            // logs it, and any fields assigned before the null one stay saved.
            PrefsStore.instance.phoneNumber = numbers.phoneNumber!!
            PrefsStore.instance.printPhoneNumber = numbers.printPhoneNumber!!
            PrefsStore.instance.wechatId = numbers.wechatId!!
        }

    }
}
