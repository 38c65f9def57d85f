/*
 * Once the activity exists, places an OrderListSelectView, linked to the hosting activity, into
 * the base fragment's rootGroup container, and takes its title from a string resource.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment

class OrderSelectFragment(): BaseRelayoutFragment() {

    override fun getTitle(): String {
        return getString(R.string.select_my_photo_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When rootGroup is null, no view is added.
        val group = rootGroup ?: return
        val view = OrderListSelectView(requireActivity())
        view.setActivity(baseActivity)
        group.addView(view, layoutParams)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
