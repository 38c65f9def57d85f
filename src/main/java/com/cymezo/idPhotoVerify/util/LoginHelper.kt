/*
 * Starts WeChat and QQ logins and reports QQ outcomes to a single registered LoginCallback. The
 * WeChat methods only send a SendAuth request tagged with fixed keys, and nothing here handles
 * their replies. QQ login hands one shared TencentLoginListener to the SDK. The activity's results
 * must be passed through onActivityResult so the SDK can deliver them to that listener, which then
 * reads the callback stored by setListener. The callback is global state, so the last one set
 * receives every QQ result.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Intent
import com.google.gson.JsonParser
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

object LoginHelper
{
    val instance: LoginHelper get() = this
    val photoLoginKey = "photo_login"
    val idPhotoLoginKey = "idphoto_login"
    val idPhotoWechatLoginKey = "idphoto_login_wechat"

    private val wechatUserInfoScope = "snsapi_userinfo"
    private val qqUserInfoScope = "get_user_info"
    // Readable from outside but replaced only through setListener; while it is null, success,
    // cancel and error skip reporting.
    var listener: LoginCallback? = null
        private set
    private val uiListener = TencentLoginListener()

    fun setListener(listener: LoginCallback) {
        this.listener = listener
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
    }

    fun requestPhotoLogin(msgApi: IWXAPI) {
        val req              = SendAuth.Req()
        req.transaction = photoLoginKey
        req.scope       = wechatUserInfoScope
        req.state       = photoLoginKey
        msgApi.sendReq(req)
    }

    // Differs from requestPhotoLogin only in its transaction key and in using a separate state key
    // rather than the same value for both.
    fun requestIdPhotoLogin(msgApi: IWXAPI) {
        val req              = SendAuth.Req()
        req.transaction = idPhotoLoginKey
        req.scope       = wechatUserInfoScope
        req.state       = idPhotoWechatLoginKey
        msgApi.sendReq(req)
    }

    fun loginWithQQ(activity: BaseActivity, tencent: Tencent) {
        tencent.login(activity, qqUserInfoScope, uiListener)
    }

    private class TencentLoginListener : IUiListener {
        /**
         * Parses the SDK response as a JSON object and passes its openid and access_token to the
         * callback, with "tencent" as the source.
         */
        override fun onComplete(response: Any) {
            val parser = JsonParser()
            val parse = parser.parse(response.toString())
            val jsonObject = parse.asJsonObject
            LogHelper.logAndroid("onComplete")
            try {
                LogHelper.logAndroid("onComplete1")
                val callback = listener
                if (callback != null) {
                    val openId      = jsonObject["openid"].asString
                    val accessToken = jsonObject["access_token"].asString
                    callback.onLoginSuccess("tencent", openId, accessToken)
                }
                LogHelper.logAndroid("onComplete3")
            } catch (e: Exception) {
                LogHelper.logAndroid("onComplete2")
                LogHelper.logError(e)
                // A missing field or a non-string value ends up here and is reported as a failure
                // with a fixed message.
                listener!!.onLoginFailed("解析json失败")
            }
        }

        override fun onCancel() {
            LogHelper.logAndroid("onCancel1")
            val callback = listener ?: return
            callback.onLoginFailed("取消登录")
            LogHelper.logAndroid("onCancel2")
        }

        override fun onError(uiError: UiError) {
            LogHelper.logAndroid("onError1")
            val callback = listener ?: return
            // Joins the SDK's error code, message and detail into one failure string.
            callback.onLoginFailed("code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail)
            LogHelper.logAndroid("onError2")
        }

        override fun onWarning(i: Int) {}
    }

    interface LoginCallback {
        fun onLoginSuccess(from : String, openId: String, accessToken: String)
        fun onLoginFailed(errorMessage: String)
        fun onLoginMessage(message: String)
    }
}
