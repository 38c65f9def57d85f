package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context

/**
 * Asks the user to share the app; "分享" runs onShare.
 */
class ShareDialog(context: Context, onShare: () -> Unit) : TwoButtonAlertDialog(context,
    TwoButtonAlertDialog.Builder(context).title("分享给好友").message("觉得好用，就分享给好友吧").cancel("取消") {}.ok("分享", onShare))
