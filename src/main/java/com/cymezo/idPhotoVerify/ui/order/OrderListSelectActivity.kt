package com.cymezo.idPhotoVerify.ui.order

import android.content.Intent
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

/**
 * The "my photos" chooser as a screen: electronic photos or print orders (OrderListSelectView).
 * Opened with "autosave" after a purchase, it goes on to the order list, which saves the new
 * photos.
 */
class OrderListSelectActivity : BaseActivity() {

    override fun getViewId(): Int = R.layout.activity_order_list_select

    override fun initUI() {
        setTitle(getString(R.string.select_my_photo_title))
        findViewById<OrderListSelectView>(R.id.selectView).setActivity(this)
    }

    override fun initEvent() {
        if (intent.getBooleanExtra("autosave", false)) {
            startActivity(Intent(this, AppConfig.huaweiOrderActivity).putExtra("autosave", true))
        }
    }
}
