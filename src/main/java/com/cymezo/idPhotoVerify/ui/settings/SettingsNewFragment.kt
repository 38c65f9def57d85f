/*
 * Shows the same SettingsView as SettingsFragment, but on the BaseRelayoutFragment base. The view
 * is added to the root group once the host activity is created.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseRelayoutFragment

/**
 * 设置 Fragment
 */
class SettingsNewFragment : BaseRelayoutFragment() {
    override fun getTitle(): String = getString(R.string.setting)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rootGroup?.apply {
            // The qualifier is needed because, inside apply, a bare layoutParams would resolve to
            // the root group's own layout params rather than the fragment's.
            addView(SettingsView(requireActivity()).apply { set(baseActivity) }, this@SettingsNewFragment.layoutParams)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
