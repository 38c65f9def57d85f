/*
 * Shows an order selection list as this fragment's content. Once the activity exists, it builds an
 * OrderListSelectView, hands it the base activity and adds it to rootGroup; nothing is added if
 * rootGroup is null.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseLayoutFragment

class OrderSelectFragment2 : BaseLayoutFragment() {
    override fun getTitle(): String = getString(R.string.select_my_photo_title)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rootGroup?.let {
            val view = OrderListSelectView(requireActivity())
            view.setActivity(baseActivity)
            it.addView(view, layoutParams)
        }
    }
}
