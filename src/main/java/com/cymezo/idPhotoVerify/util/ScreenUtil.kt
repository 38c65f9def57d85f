package com.cymezo.idPhotoVerify.util

import android.content.Context
import com.cymezo.idPhotoVerify.App

/**
 * Screen metrics: dp to pixels with the app's display density, and the screen width in pixels.
 */
object ScreenUtil {
    val instance: ScreenUtil get() = this

    /**
     * Rounded to the nearest pixel, e.g. 95 dp at density 2.0 gives 190 px.
     */
    fun dp(value: Int): Int = (value * App.instance.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
