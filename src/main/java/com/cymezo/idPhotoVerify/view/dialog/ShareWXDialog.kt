/*
 * A full-width bottom sheet built in onCreate: two equal 64 dp options side by side, for a WeChat
 * friend and for moments, with a 48 dp cancel row beneath. Each option closes the sheet first,
 * then calls ShareHelper.shareAppLink with the activity and the matching WeChat scene constant.
 * Cancel only closes the sheet. As the base class requires, createDialog() must run before show()
 * to get the bottom, full-width placement.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.util.ShareHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Bottom sheet that shares the app link to a WeChat friend or to the WeChat moments.
 */
class ShareWXDialog(context: Context) : BaseBottomDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val itemHeight = (64 * density).toInt()
        // Width 0 with weight 1 splits the row evenly between the two options.
        row.addView(item("微信好友") { ShareHelper.shareAppLink(activity, SendMessageToWX.Req.WXSceneSession) },
            LinearLayout.LayoutParams(0, itemHeight, 1f))
        row.addView(item("朋友圈") { ShareHelper.shareAppLink(activity, SendMessageToWX.Req.WXSceneTimeline) },
            LinearLayout.LayoutParams(0, itemHeight, 1f))
        root.addView(row)
        root.addView(item("取消") { }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (48 * density).toInt()))
        setContentView(root)
    }

    private fun item(label: String, action: () -> Unit): TextView {
        return TextView(context).apply {
            text = label
            textSize = 15f
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
            setOnClickListener {
                dismiss()
                action()
            }
        }
    }
}
