/*
 * Click listener that opens the faqUrl from AppConfig, read fresh at each click, through the given
 * activity's openUrl.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.view.View
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

internal class FaqClickListener(private val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.openUrl(AppConfig.getConfig().faqUrl)
    }
}
