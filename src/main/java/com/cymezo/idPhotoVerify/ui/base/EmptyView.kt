package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.getColorCompat

/**
 * Content of a page that has nothing of its own to show: a centred "no content" picture and text.
 */
class EmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    fun set(activity: BaseActivity) {
        removeAllViews()
        addView(ImageView(activity).apply { setImageResource(R.drawable.no_data) })
        addView(TextView(activity).apply {
            text = "暂无内容"
            setTextColor(activity.getColorCompat(R.color.Text_3))
        })
    }
}
