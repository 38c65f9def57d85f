/*
 * Sets up process-wide services when the app starts: it builds the Dagger component, registers the
 * WeChat API, then picks an analytics path based on the stored "Privacy" preference. If that
 * preference is empty, analytics is only pre-initialised on the main thread. Otherwise full
 * analytics setup is queued on the component's executor. The companion exposes the singleton, the
 * component, the WeChat API and an executor-backed Rx scheduler. All of these are lateinit values
 * set in onCreate, so reading them earlier throws.
 */
package com.cymezo.idPhotoVerify

import android.app.Application
import android.graphics.Typeface
import com.bilibili.boxing.BoxingMediaLoader
import com.facebook.drawee.backends.pipeline.Fresco
import com.cymezo.idPhotoVerify.component.AppComponent
import com.cymezo.idPhotoVerify.component.DaggerAppComponent
import com.cymezo.idPhotoVerify.di.provider.AppModule
import com.cymezo.idPhotoVerify.di.provider.NetworkModule
import com.cymezo.idPhotoVerify.util.BoxingImageLoader
import com.cymezo.idPhotoVerify.util.ImageUtils
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.PrefsStore
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.reactivex.Scheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

open class App : Application() {
    lateinit var component: AppComponent
    lateinit var typeface: Typeface
    /**
     * Reads the companion's iwxapi, which only regToWX assigns, so this throws if read before
     * onCreate runs.
     */
    val wxApi: IWXAPI get() = iwxapi

    /**
     * Delegates to the Dagger component, so it is usable only after initDaggerComponent.
     */
    fun apiService() = component.httpService()

    private fun initUmeng() {


        // Runs on the shared executor, so the AppConfig fields below are written asynchronously,
        // after or alongside the rest of onCreate.
        component.executorService().execute {
            AppConfig.config.channel = ImageUtils.instance.getChannel(this)
            AppConfig.config.appIdKey = getString(R.string.vest)
            // Prepends shareSecret to wechatAppId with its first letter upper-cased, e.g. "ab" +
            // "photo" gives "abPhoto"; substring(0, 1) throws if wechatAppId is empty.
            AppConfig.config.extraTitle = AppConfig.config.shareSecret + AppConfig.config.wechatAppId.substring(0, 1).toUpperCase() + AppConfig.config.wechatAppId.substring(1)

            LogHelper.instance.logAndroid("flavor ${AppConfig.config.channel}")


            UMConfigure.init(
                    this,
                    AppConfig.config.appIdKey,
                    AppConfig.config.channel,
                    UMConfigure.DEVICE_TYPE_PHONE,
                    null
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
            //神策



            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                initSensorsDataAPI()
            }

        }
    }

    private fun initSensorsDataAPI() {
    }

    /**
     * Must run before regToWX, initUmeng and any companion accessor that reaches
     * component.executorService().
     */
    private fun initDaggerComponent() {
        component = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .networkModule(NetworkModule())
                .build()
    }

    private fun regToWX() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, AppConfig.config.wechatAppId, false)
        // 将该app注册到微信
        iwxapi.registerApp(AppConfig.config.wechatAppId)
    }


    override fun onCreate() {
        super.onCreate()
        // Assigned first so the companion's component and executor accessors work during the
        // remaining startup steps.
        instance = this
        LogHelper.instance.initLogger()
        initDaggerComponent()
        regToWX()

        // An empty "Privacy" value means only UMConfigure.preInit runs; initUmeng and initServices
        // are skipped until the value is non-empty on a later launch.
        if (PrefsStore.getStringOrEmpty("Privacy").isEmpty()) {

            // Same derivation as in initUmeng, but done synchronously on the main thread.
            AppConfig.config.channel = ImageUtils.instance.getChannel(this)
            AppConfig.config.appIdKey = getString(R.string.vest)
            AppConfig.config.extraTitle = AppConfig.config.shareSecret + AppConfig.config.wechatAppId.substring(0, 1).toUpperCase() + AppConfig.config.wechatAppId.substring(1)



            UMConfigure.preInit(this, AppConfig.config.appIdKey, AppConfig.config.channel)
        } else {
            initUmeng()
            initServices()
        }

        BoxingMediaLoader.getInstance().init(BoxingImageLoader())

        // A global RxJava handler, so undeliverable errors are logged instead of reaching the
        // thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { LogHelper.instance.logError(it) }
        // Copied once at startup; later changes in PrefsStore are not picked up here.
        AppConfig.config.userId = PrefsStore.instance.userId

        Fresco.initialize(this)
        // 设置默认字体
        typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf")

    }

    private fun initServices() {
    }

    companion object {
        /**
         * Assigned in onCreate; holds the Application for the process lifetime.
         */
        lateinit var instance: App
        lateinit var iwxapi: IWXAPI

        val component: AppComponent
            get() = instance.component

        fun component() = component

        val wxApi: IWXAPI get() = iwxapi

        /**
         * Queues the action on the same executor that initUmeng uses.
         */
        fun runOnExecutor(action: () -> Unit) {
            component.executorService().execute(action)
        }

        /**
         * Each read wraps the shared executor in a new Scheduler, so work from all of them shares
         * that executor's threads.
         */
        val ioScheduler: Scheduler
            get() = Schedulers.from(component.executorService())
    }
}
