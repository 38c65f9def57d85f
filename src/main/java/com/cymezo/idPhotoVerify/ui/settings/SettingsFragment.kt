/*
 * Shows the settings screen. Once the host activity is created, it builds a SettingsView on that
 * activity, passes it the base activity, and adds it to the root group from BaseLayoutFragment.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseLayoutFragment

/**
 * 设置 Fragment
 */
class SettingsFragment : BaseLayoutFragment() {
    private var hasLoaded = false

    override fun getTitle(): String = getString(R.string.setting)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When rootGroup is null, no view is added and the screen stays blank.
        rootGroup?.let {
            it.addView(SettingsView(requireActivity()).apply { set(baseActivity) }, layoutParams)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
