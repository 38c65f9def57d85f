/*
 * Builds its item in code as three stacked children: the picture filling the view, a label on a
 * translucent strip along the bottom, and a stroked frame laid on top. check and uncheck only
 * toggle the frame's visibility. clear empties the picture and the label and unchecks, so the view
 * can be reused.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import io.reactivex.disposables.CompositeDisposable

/**
 * A grid item: picture, label at the bottom, and an accent frame while checked.
 */
open class ClothView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val image = ImageView(context)
    private val label = TextView(context)
    /**
     * Added last so that its stroke draws above the picture and the label.
     */
    private val frame = View(context)

    init {
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        label.setTextColor(Color.WHITE)
        label.textSize = 12f
        label.gravity = Gravity.CENTER
        label.setBackgroundColor(Color.parseColor("#66000000"))
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        frame.background = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            // The stroke is 2 dp, e.g. 4 px at density 2.0; the fill stays transparent so the
            // picture shows through.
            setStroke((2 * resources.displayMetrics.density).toInt(), ContextCompat.getColor(context, R.color.colorAccent))
        }
        frame.visibility = View.GONE
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun clear() {
        image.setImageDrawable(null)
        label.text = ""
        label.visibility = View.GONE
        uncheck()
    }

    /**
     * An empty text hides the strip rather than showing it empty.
     */
    fun setText(text: String) {
        label.text = text
        label.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The loading goes through ImageLoadRequest bound to the caller's disposables.
     */
    fun load(url: String, disposables: CompositeDisposable) {
        ImageLoadRequest(disposables).withUrl(url).into(image)
    }

    fun check() {
        frame.visibility = View.VISIBLE
    }

    fun uncheck() {
        frame.visibility = View.GONE
    }
}
