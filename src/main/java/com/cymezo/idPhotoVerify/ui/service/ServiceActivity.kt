/*
 * Shows the customer service panel in an activity. initEvent sets the title, then appends a
 * ServiceView bound to this activity to the root LinearLayout.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

class ServiceActivity: EmptyActivity() {
    override fun initEvent() {
        setTitle(getString(R.string.custom_service_center))

        val layout = findViewById<LinearLayout>(R.id.root)
        layout.addView(ServiceView(this).apply {
            set(this@ServiceActivity)
        }, layoutParams)
    }
}
