/*
 * Small Kotlin extensions for Android UI work: quiet closing, compat lookups for drawables and
 * colors, uniform text auto-sizing, cent formatting, smooth paint flags, a bitmap size check and a
 * Y-translation animation.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat

import java.io.Closeable
import java.io.IOException
import java.text.DecimalFormat

/**
 * A null receiver does nothing. Only IOException is swallowed; other exceptions propagate.
 */
fun Closeable?.closeQuietly() {
    if (this != null) {
        try {
            this.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

fun Context.getDrawableCompat(id: Int): Drawable? =
    ContextCompat.getDrawable(this, id)

fun TextView.setAutoSizeText(
    maxSize: Int,
    minimumSize: Int = 12
) {
    // Sizes step by 1 sp between the minimum, default 12, and maxSize.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minimumSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP)
}

/**
 * Treats the Int as hundredths: 1999 gives "19.99" and 5 gives "0.05".
 */
fun Int.formatCents(): String = DecimalFormat("######0.00").format(this / 100.0)

fun Paint.applySmoothPaint() {
    isAntiAlias = true
    isFilterBitmap = true
    isDither = true
}

fun Context.getColorCompat(id: Int): Int =
    ContextCompat.getColor(this, id)

fun Context.colorCompat(id: Int): Int = getColorCompat(id)

/**
 * A null bitmap counts as a mismatch.
 */
fun Bitmap?.hasSize(width: Int, height: Int): Boolean =
    this != null && this.width == width && this.height == height

/**
 * Animates from the current translation to the target value in pixels, with no start delay.
 */
fun View.animateTranslateY(translation: Int, durationMillis: Int) {
    ViewCompat.animate(this)
        .translationY(translation.toFloat())
        .setStartDelay(0).setDuration(durationMillis.toLong())
        .setInterpolator(AccelerateDecelerateInterpolator()).start()
}
