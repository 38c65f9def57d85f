package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Size label beside the crop frame, e.g. "295px".
 */
class NumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
