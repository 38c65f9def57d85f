package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

/**
 * A backdrop swatch: a rounded rectangle filled top to bottom from the start to the end colour.
 */
class RoundGradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun setColors(startColor: Int, endColor: Int) {
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor, endColor)).apply {
            cornerRadius = 6 * resources.displayMetrics.density
        }
    }
}
