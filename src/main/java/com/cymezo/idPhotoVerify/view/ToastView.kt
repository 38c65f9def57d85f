/*
 * Builds the toast's content in code: a centred vertical panel with a rounded dark background, the
 * app logo at 40 dp square, and a white message line below it. The layout is fixed once in init.
 * Afterwards only showMessage changes anything, by replacing the text, so one instance can be
 * reused for successive messages.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R

/**
 * Layout of the centred custom toast: the app icon over the message on a dark rounded panel.
 */
class ToastView(context: Context) : LinearLayout(context) {

    private val message = TextView(context)

    init {
        // Sizes are written in dp and multiplied by density, e.g. 20 dp of padding becomes 60 px
        // at density 3.
        val density = resources.displayMetrics.density
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = (20 * density).toInt()
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC000000"))
            cornerRadius = 8 * density
        }
        val icon = ImageView(context)
        icon.setImageResource(R.mipmap.logo)
        addView(icon, LayoutParams((40 * density).toInt(), (40 * density).toInt()))
        message.setTextColor(Color.WHITE)
        message.textSize = 15f
        message.gravity = Gravity.CENTER
        addView(message, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = (10 * density).toInt() })
    }

    fun showMessage(text: String) {
        message.text = text
    }
}
