/*
 * Builds WeChat share requests for images and webpages, opens the app's system settings page or
 * store listing, and checks whether a package is installed. Both WeChat senders first compare the
 * installed WeChat API level with the timeline threshold. Below that level, image sharing shows a
 * toast, and webpage sharing falls back to a plain-text system share of the configured URL.
 * shareAppLink builds a small logo thumbnail and text from AppConfig, then sends them through
 * shareWebpage with the app-wide WeChat API.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.Intent
import android.content.Intent.CATEGORY_DEFAULT
import android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.Uri.fromParts
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.ShareInfo
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

object ShareHelper {
    val instance: ShareHelper get() = this
    /**
     * Returns s, or the current time in milliseconds as text when s is null; with the literals
     * passed below, the transaction is just that literal.
     */
    private fun orTimestamp(s: String?) = s ?: System.currentTimeMillis().toString()

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Reports false without asking the package manager while nothing non-empty is stored under
        // the "Privacy" key; otherwise a NameNotFoundException from getApplicationInfo means the
        // package is absent.
        return if (PrefsStore.getString("Privacy").isEmpty()) {
            false
        } else {
            try {
                context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    fun shareImageToWeChat(
        api     : IWXAPI,
        bmp     : Bitmap,
        content : String,
        thumbData: ByteArray?,
        scene   : Int = SendMessageToWX.Req.WXSceneTimeline)
    {
        // Minimum WeChat API level that supports sharing
        val support = api.wxAppSupportAPI >= Build.TIMELINE_SUPPORTED_SDK_INT
        if (!support) {
            ToastUtils.showStringRes(R.string.wechat_share_not_support)
            return
        }
        val imgObj = WXImageObject(bmp)

        val message = WXMediaMessage()
        message.title = content
        message.mediaObject = imgObj
        // The thumbnail is optional and is set only when bytes are given.
        thumbData?.also { message.thumbData = it }

        val req = SendMessageToWX.Req()
        req.transaction = orTimestamp("img")
        req.message = message
        req.scene = scene

        api.sendReq(req)
    }

    fun openAppSettings(context: Context) {
        val uri = fromParts("package", context.packageName, null)
        // NEW_TASK lets a non-activity context start this; NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep the settings screen out of the back stack and the recents list.
        Intent().setAction(ACTION_APPLICATION_DETAILS_SETTINGS)
            .addCategory(CATEGORY_DEFAULT)
            .setData(uri)
            .addFlags(FLAG_ACTIVITY_NEW_TASK)
            .addFlags(FLAG_ACTIVITY_NO_HISTORY)
            .addFlags(FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            .also { context.startActivity(it) }
    }

    fun openMarketPage(context: Context) {
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Checking for a handler first avoids the exception startActivity throws when no app can
        // open market links; the user gets a toast instead.
        if (intent.resolveActivity(context.packageManager) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            ToastUtils.showShort(context.getString(R.string.no_appStore))
        }
    }

    fun shareWebpage(
        context: Context,
        api: IWXAPI,
        scene: Int = SendMessageToWX.Req.WXSceneTimeline,
        shareInfo: ShareInfo)
    {
        val support = api.wxAppSupportAPI >= Build.TIMELINE_SUPPORTED_SDK_INT
        if (!support) {
            // Fall back to the system share sheet with a plain-text link
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, AppConfig.config.url())
            intent.type = "text/plain"
            // In this branch shareInfo is ignored, and only the configured URL is shared.
            context.startActivity(Intent.createChooser(intent, "分享应用"))
            return
        }
        val webpage = WXWebpageObject()

        webpage.webpageUrl = shareInfo.url


        val msg = WXMediaMessage()
        msg.mediaObject = webpage
        msg.title = shareInfo.title
        msg.description = shareInfo.content

         shareInfo.image?.also { msg.thumbData = it }

        val req = SendMessageToWX.Req()
        req.transaction = orTimestamp("webpage")
        req.message = msg
        req.scene = scene
        api.sendReq(req)
    }

    fun share(context: Context, scene: Int) = shareAppLink(context, scene)

    fun shareAppLink(
        context: Context,
        scene: Int = SendMessageToWX.Req.WXSceneTimeline)
    {
        val thumb = BitmapFactory.decodeResource(context.resources, R.mipmap.logo)
        // Caps the side at 100 pixels and always makes a square: a 512-pixel-wide logo becomes
        // 100x100, and a 64-pixel-wide one becomes 64x64.
        val size = Math.min(thumb.width, 100)
        val scaledBitmap = Bitmap.createScaledBitmap(thumb, size, size, true)
        // For PNG the quality value of 80 has no effect, since the format is lossless.
        val compressToBytes = ImageUtils.compressToBytes(scaledBitmap, Bitmap.CompressFormat.PNG, 80)
        // Recycled only after compression, which matters when createScaledBitmap hands back the
        // same bitmap because the size already matches.
        thumb.recycle()
        val shareInfo = ShareInfo(AppConfig.config.内容(), AppConfig.config.标题(), AppConfig.config.url(), compressToBytes)
        shareWebpage(context, App.wxApi, scene, shareInfo)
    }
}
