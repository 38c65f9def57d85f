package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.util.AttributeSet

/**
 * Pose model thumbnail in the gesture grid; shows and checks like a ClothView.
 */
class GestureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ClothView(context, attrs)
