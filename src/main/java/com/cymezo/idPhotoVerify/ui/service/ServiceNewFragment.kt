/*
 * A customer service fragment on BaseRelayoutFragment that appends a ServiceNewView rather than a
 * ServiceView. set(baseActivity) runs before the view is added, and nothing is added when
 * rootGroup is null.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment

class ServiceNewFragment : BaseRelayoutFragment() {
    override fun getTitle(): String {
        return getString(R.string.custom_service_center)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rootGroup?.addView(
            ServiceNewView(baseActivity).apply {
                set(baseActivity)
            },
            layoutParams
        )
    }
}
