package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.R

/**
 * Asks the user to share the app; "分享" runs onShare.
 */
class ShareDialog(context: Context, private val onShare: () -> Unit) : Dialog(context, R.style.trans_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, (10 * density).toInt())
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 10 * density
            }
            minimumWidth = (280 * density).toInt()
        }
        root.addView(TextView(context).apply {
            text = "分享给好友"
            textSize = 17f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            text = "觉得好用，就分享给好友吧"
            textSize = 14f
            setTextColor(Color.parseColor("#666666"))
            gravity = Gravity.CENTER
            setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
        })
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val buttonHeight = (44 * density).toInt()
        buttons.addView(TextView(context).apply {
            text = "取消"
            textSize = 16f
            setTextColor(Color.parseColor("#666666"))
            gravity = Gravity.CENTER
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(0, buttonHeight, 1f))
        buttons.addView(TextView(context).apply {
            text = "分享"
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            gravity = Gravity.CENTER
            setOnClickListener {
                dismiss()
                onShare()
            }
        }, LinearLayout.LayoutParams(0, buttonHeight, 1f))
        root.addView(buttons)
        setContentView(root)
    }
}
