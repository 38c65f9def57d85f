package com.cymezo.idPhotoVerify.ui.settings

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

/**
 * The settings page the mine page opens: SettingsNewFragment below the titled toolbar.
 */
class SettingsActivity : EmptyActivity() {
    override fun initEvent() {
        setTitle(getString(R.string.setting))
        if (supportFragmentManager.findFragmentById(R.id.root) == null) {
            supportFragmentManager.beginTransaction().add(R.id.root, SettingsNewFragment()).commit()
        }
    }
}
