/*
 * A customer service fragment built on BaseLayoutFragment with a title from a string resource.
 * Once the host activity is created, it appends a ServiceView bound to that activity to rootGroup.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseLayoutFragment

class LegacyServiceFragment : BaseLayoutFragment() {
    override fun getTitle(): String {
        return getString(R.string.custom_service_center)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // rootGroup is nullable, so when it is null the view is never added and no error is
        // raised.
        rootGroup?.addView(
                ServiceView(baseActivity).apply {
                    set(baseActivity)
                },
                layoutParams
        )
    }
}
