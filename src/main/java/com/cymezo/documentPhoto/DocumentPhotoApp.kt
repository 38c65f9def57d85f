/*
 * Builds the document-photo flavour's settings from the installed package's version and fixed
 * values: product type, save folder, share text and prices. It hands them to AppConfig and names
 * MainNewActivity as the main screen class, then lets the base App start.
 */
package com.cymezo.documentPhoto

import android.os.Environment
import com.cymezo.documentPhoto.main.MainNewActivity
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.config.AppSettings
import java.io.File

/**
 * The document-photo app: sets AppConfig before App.onCreate reads it.
 */
class DocumentPhotoApp : App() {

    override fun onCreate() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // versionCode is deprecated in favour of the Long longVersionCode, which needs API 28;
        // AppSettings takes an Int.
        @Suppress("DEPRECATION")
        val versionCode = packageInfo.versionCode
        // Photos are saved to an app-named folder under the public Pictures directory, and prices
        // are in cents, so 990 is 9.90.
        AppConfig.withConfig(
                AppSettings(
                        productType = "DOCUMENT_PHOTO",
                        versionName = packageInfo.versionName ?: "",
                        versionCode = versionCode,
                        cacheDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                getString(R.string.app_name)).absolutePath,
                        privateDir = filesDir.absolutePath,
                        wechatAppId = "wx_document_photo_app_id",
                        qqAppId = "qq_document_photo_app_id",
                        price = 990,
                        backgroundPrice = 1290,
                        basePrice = 990,
                        clothedPrice = 1490,
                        multiColorPrice = 1290,
                        bothPrice = 1790,
                        shareTitle = "证件照",
                        shareDescription = "拍证件照，换底色，在线冲印"
                )
        ).withMainClass(MainNewActivity::class.java)
        // This runs last because App.onCreate reads the config set just above.
        super.onCreate()
    }
}
