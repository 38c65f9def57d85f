package com.cymezo.idPhotoVerify.ui.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Receives what the WeChat app sends back and closes at once; it has no layout. A login code goes
 * to the listener LoginHelper holds.
 */
open class WXActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent the SDK cannot read calls no handler, so the screen closes here instead.
        if (!App.iwxapi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!App.iwxapi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(baseReq: BaseReq) {
        finish()
    }

    override fun onResp(baseResp: BaseResp) {
        if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            val listener = LoginHelper.listener
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp is SendAuth.Resp) {
                listener?.onLoginMessage(baseResp.code)
            } else {
                listener?.onLoginFailed(baseResp.errStr ?: "登录失败")
            }
        }
        finish()
    }
}
