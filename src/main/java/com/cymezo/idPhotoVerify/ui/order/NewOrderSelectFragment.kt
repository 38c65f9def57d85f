package com.cymezo.idPhotoVerify.ui.order

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment

class NewOrderSelectFragment : BaseRelayoutFragment() {
    override fun getTitle(): String = getString(R.string.select_my_photo_title)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Same as OrderSelectFragment2 but on a BaseRelayoutFragment; if rootGroup is null,
        // nothing is added.
        rootGroup?.let {
            val view = OrderListSelectView(requireActivity())
            view.setActivity(baseActivity)
            it.addView(view, layoutParams)
        }
    }
}
