/*
 * Lays out one horizontal row in code: the mark, the price in the accent colour, the description,
 * and a struck-through original price that is hidden by default. check and uncheck set checked and
 * give the mark a new background, either a filled accent circle or a hollow grey ring, and checked
 * changes only through them. The two initView overloads differ only in whether the original price
 * is shown.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.formatCents

/**
 * One purchase option of the preview panel: a round check mark, the price, what it buys and, for a
 * bundle, the struck-through price of buying each alone. Prices are in cents.
 */
class PreviewSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val mark = View(context)
    private val price = TextView(context)
    private val desc = TextView(context)
    private val originalPrice = TextView(context)
    private val accent = ContextCompat.getColor(context, R.color.colorAccent)

    var checked = false
        private set

    init {
        val density = resources.displayMetrics.density
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 10 dp, e.g. 20 px at density 2.0. It is used as the padding, as the mark's right margin
        // and as the original price's left margin.
        val padding = (10 * density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(mark, LayoutParams((18 * density).toInt(), (18 * density).toInt()).apply { rightMargin = padding })
        price.setTextColor(accent)
        price.textSize = 16f
        addView(price)
        desc.setTextColor(Color.parseColor("#333333"))
        desc.textSize = 13f
        addView(desc)
        originalPrice.setTextColor(Color.parseColor("#999999"))
        originalPrice.textSize = 12f
        // Adds strike-through to the existing paint flags rather than replacing them.
        originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        originalPrice.visibility = View.GONE
        addView(originalPrice, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = padding })
        // Starts unchecked so that the mark shows the hollow ring from the beginning.
        uncheck()
    }

    fun initView(price: Int, desc: String) {
        this.price.text = "¥" + price.formatCents()
        this.desc.text = desc
        // Hides an original price left over from an earlier three-argument call when the view is
        // reused.
        originalPrice.visibility = View.GONE
    }

    fun initView(price: Int, desc: String, originalPrice: Int) {
        initView(price, desc)
        // Runs after the two-argument initView, which would otherwise hide it again.
        this.originalPrice.text = "¥" + originalPrice.formatCents()
        this.originalPrice.visibility = View.VISIBLE
    }

    fun check() {
        checked = true
        mark.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(accent)
        }
    }

    fun uncheck() {
        checked = false
        mark.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            setStroke((1.5f * resources.displayMetrics.density).toInt(), Color.parseColor("#CCCCCC"))
        }
    }
}
