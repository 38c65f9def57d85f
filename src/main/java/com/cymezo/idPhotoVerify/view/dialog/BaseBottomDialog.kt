package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.cymezo.idPhotoVerify.R

/**
 * A dialog that sits at the bottom of the screen across its whole width.
 */
open class BaseBottomDialog(val activity: Context) : Dialog(activity, R.style.trans_dialog) {

    /**
     * Call before show().
     */
    fun createDialog(): BaseBottomDialog {
        window?.let {
            // The decor is made now, so the floating theme's wrap-content size does not replace
            // the size set here when the content view is set.
            it.decorView
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        return this
    }
}
