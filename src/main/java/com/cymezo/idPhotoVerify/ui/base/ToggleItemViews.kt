/*
 * Groups the selected icon, unselected icon and label views of one tab item.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.widget.ImageView
import android.widget.TextView

class TabItem(
    val selectedView: ImageView,
    val unselectedView: ImageView,
    val textView: TextView
)
