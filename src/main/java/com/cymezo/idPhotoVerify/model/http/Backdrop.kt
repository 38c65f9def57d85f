/*
 * A parcelable pair of colour strings for a vertical gradient, turned into Android colour ints
 * only when asked.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcelable
import android.graphics.Color
import kotlinx.android.parcel.Parcelize

/**
 * 背景色，自上而下从 startColor 渐变到 endColor。颜色为 "#RRGGBB" 或 "RRGGBB"。
 */
@Parcelize
class Backdrop(val startColor: String, val endColor: String) : Parcelable {

    fun realStartColor(): Int = parse(startColor)

    fun realEndColor(): Int = parse(endColor)

    /**
     * Adds a missing "#" so both forms reach Color.parseColor, which throws
     * IllegalArgumentException on unparseable text.
     */
    private fun parse(color: String): Int = Color.parseColor(if (color.startsWith("#")) color else "#$color")
}
