package com.cymezo.idPhotoVerify.ui.base

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R

/**
 * A titled page with an empty LinearLayout (R.id.root, below the toolbar); subclasses set the title
 * and add their content to the root with layoutParams.
 */
open class EmptyActivity : BaseActivity() {

    val layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    )

    override fun getViewId(): Int = R.layout.base_layout
}
