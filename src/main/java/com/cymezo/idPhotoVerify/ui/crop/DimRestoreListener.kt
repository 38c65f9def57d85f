/*
 * Undoes popup dimming by restoring the activity window to full opacity.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.app.Activity
import android.widget.PopupWindow

/**
 * 恢复遮罩
 */
class DimRestoreListener(private val activity: Activity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        val lp = activity.window.attributes
        lp.alpha = 1f
        // Writing the attributes back applies the change.
        activity.window.attributes = lp
    }
}
