package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Size label beside the crop frame, e.g. "295px".
 */
class NumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        if (attrs == null) {
            setTextColor(Color.WHITE)
            textSize = 12f
        }
    }
}
