/*
 * Footer view that inflates the load_more layout into itself and switches between a loading state,
 * where only the progress bar shows, and an error state, where the error text and retry label
 * show. In the error state a tap anywhere on the view calls onRetry, which returns to loading
 * before invoking the retry listener. showLoading swaps in an empty click handler so taps while
 * loading do nothing.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.getColorCompat

class LoadMoreView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var listener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.load_more, this)
    }

    fun setErrorText(text: String) {
        findViewById<TextView>(R.id.errorText).text = text
    }

    fun setLoadingColor(@ColorRes color: Int) {
        // mutate() gives this bar its own drawable state, so the color filter does not tint other
        // views sharing that drawable.
        findViewById<ProgressBar>(R.id.loading).indeterminateDrawable = findViewById<ProgressBar>(R.id.loading).indeterminateDrawable.mutate()
                .apply { setColorFilter(context.getColorCompat(color), PorterDuff.Mode.SRC_IN) }
    }

    fun setRetryListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun showLoading() {
        visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorText).visibility = View.GONE
        findViewById<TextView>(R.id.retry).visibility = View.GONE

        setOnClickListener { }
    }

    private fun onRetry() {
        showLoading()
        listener?.invoke()
    }

    fun showRetry() {
        visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.retry).visibility = View.VISIBLE

        setOnClickListener { onRetry() }
    }

    /**
     * Touches only the retry label; the click handler set by showRetry stays in place.
     */
    fun showRetryOrNot(show: Boolean) {
        findViewById<TextView>(R.id.retry).visibility = if (show) View.VISIBLE else View.GONE
    }
}
