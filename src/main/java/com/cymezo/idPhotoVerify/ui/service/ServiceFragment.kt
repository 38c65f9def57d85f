/*
 * A customer service fragment like the layout-based one, but built on BaseRelayoutFragment. After
 * the activity is created, it appends a ServiceView bound to the host activity to the nullable
 * rootGroup.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment

class ServiceFragment : BaseRelayoutFragment() {
    override fun getTitle(): String {
        return getString(R.string.custom_service_center)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rootGroup?.addView(
            ServiceView(baseActivity).apply {
                set(baseActivity)
            },
            layoutParams
        )
    }
}
