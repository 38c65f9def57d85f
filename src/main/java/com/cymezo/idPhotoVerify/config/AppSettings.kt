package com.cymezo.idPhotoVerify.config

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.Configurations
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

/**
 * Settings of one app flavour, handed to AppConfig.withConfig by the flavour's Application.
 * Callers read several values under more than one name; each such value is stored once and the
 * other names lead to it, so what is set under one name is read under all of them.
 */
class AppSettings(
        /** Product type, e.g. "DOCUMENT_PHOTO"; also sent as the App-Key header. */
        val productType: String,
        val versionName: String,
        val versionCode: Int,
        /** Absolute path of the folder the photos are saved to, which the gallery shows. */
        val cacheDir: String,
        /** Absolute path of the app's private files directory. */
        val privateDir: String,
        val wechatAppId: String,
        val qqAppId: String,
        /** Server base URL, ending in "/". Read when Retrofit is first built. */
        var baseUrl: String = "http://127.0.0.1:8080/api/V2/",
        val clientType: String = "android",
        val isDebugMode: Boolean = false,
        val shareSecret: String = "",
        /** Version of the native beauty library the server results are made for. */
        val version: Int = 1,
        val viewType: Int = 0,
        /** Prices in cents. */
        val price: Int,
        val backgroundPrice: Int,
        private val basePrice: Int,
        private val clothedPrice: Int,
        private val multiColorPrice: Int,
        private val bothPrice: Int,
        /** Spec list shown on the home screen, resolved against baseUrl. */
        val hotSpecsPath: String = "specs/hot",
        /** Keyword of the specs offered by the crop tool. */
        private val specsKeyword: String = "crop",
        val shareTitle: String = "",
        val shareDescription: String = ""
) {
    // ---- product type ----
    val appKey get() = productType
    val photoType get() = productType
    val productCode get() = productType
    val type get() = productType

    @JvmName("typeFn")
    fun getType() = productType

    fun getAppType() = productType

    // ---- versions ----
    val softwareVersion get() = versionName
    val buildNumber get() = versionCode

    @JvmName("versionCodeFn")
    fun getVersionCode() = versionCode

    @JvmName("versionFn")
    fun getVersion() = version

    fun beautyVersion() = version

    fun isDebug() = isDebugMode

    // ---- user key ----
    var userKey: String = ""
    var userId: String
        get() = userKey
        set(value) {
            userKey = value
        }

    @JvmName("setUserKeyFn")
    fun setUserKey(key: String) {
        userKey = key
    }

    // ---- WeChat app id ----
    val appId get() = wechatAppId
    fun wxAppId() = wechatAppId

    // ---- set at start-up ----
    /** Umeng app key. */
    var appIdKey: String = ""
    var channel: String = ""
    var extraTitle: String = ""

    // ---- state ----
    var loginShown = false
    var printPlatformId: String? = null
    var homeEnabled = true
    var isHomeEnabled: Boolean
        get() = homeEnabled
        @JvmName("setHomeEnabledFn")
        set(value) {
            homeEnabled = value
        }
    private var firstFree = false

    fun setFirstFree(free: Boolean) {
        firstFree = free
    }

    /** Copies the server's app switches (GET app_switch). */
    fun applyConfigurations(configurations: Configurations) {
        printPlatformId = configurations.printPlatformId
        configurations.homeEnabled?.let { homeEnabled = it }
    }

    // ---- permission denial counters ----
    var storagePermission = 0
    var cameraPermission = 0
    var savePhotoPermission = 0
    var advancedMattingPermission = 0

    // ---- prices ----
    fun basePrice() = basePrice
    fun clothedPrice() = clothedPrice
    fun multiColorPrice() = multiColorPrice
    fun bothPrice() = bothPrice

    fun specsRequest() = specsKeyword

    val huaweiOrderActivity: Class<out BaseActivity> get() = AppConfig.huaweiOrderActivity

    // ---- pages, on the same server as baseUrl ----
    private fun page(path: String) = baseUrl.substringBefore("api/") + path

    val shippingUrl get() = page("pages/shipping.html")
    val faqUrl get() = page("pages/faq.html")
    val questionUrl get() = faqUrl
    val photoApiUrl get() = page("pages/photo_api.html")
    val agreementUrl get() = page("pages/agreement.html")
    val huaweiAgreementUrl get() = page("pages/agreement_huawei.html")
    val defaultAgreementUrl get() = agreementUrl
    fun huaweiAgreementUrl() = huaweiAgreementUrl
    fun defaultAgreementUrl() = defaultAgreementUrl
    fun camcapAgreementUrl() = page("pages/agreement_camcap.html")
    fun camcapPrivacyUrl() = page("pages/privacy_camcap.html")
    fun huaweiPrivacyUrl() = page("pages/privacy_huawei.html")
    fun defaultPrivacyUrl() = page("pages/privacy.html")
    val photosUrl get() = page("pages/photos.html")
    val otherUrl: String? get() = page("pages/other.html")
    val personUrl get() = page("pages/person.html")
    val personSuffix get() = "?source=app"
    val printUrl get() = page("print/")
    val shareUrl get() = page("share/")
    fun getServiceUrl() = page("pages/service.html")
    fun url() = shareUrl
    fun 内容() = shareDescription
    fun 标题() = shareTitle
}
