/*
 * A dialog whose whole content is built once in init: a rounded dark panel with an indeterminate
 * progress bar above a white message. showLoading replaces the message and calls show only when
 * the dialog is not already showing. Repeated calls during one load therefore just change the
 * text. Nothing in this class closes it, so it goes away only through dismiss().
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cymezo.idPhotoVerify.R

/**
 * Loading dialog: a spinning indicator over a message.
 */
class ImageLoading(context: Context) : Dialog(context, R.style.trans_dialog) {

    private val text = TextView(context)

    init {
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
        }
        root.addView(ProgressBar(context).apply { isIndeterminate = true })
        text.setTextColor(Color.WHITE)
        text.textSize = 14f
        text.gravity = Gravity.CENTER
        root.addView(text, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = (10 * density).toInt() })
        setContentView(root)
        // Back presses and taps outside do not close the dialog, so it stays until code dismisses
        // it.
        setCancelable(false)
    }

    fun showLoading(message: String) {
        text.text = message
        if (!isShowing) {
            show()
        }
    }
}
