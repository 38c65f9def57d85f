/*
 * Inflates a layout with storage and printing entries and, once setActivity is called, sends their
 * taps to screens started from the given activity. Until setActivity runs, neither entry has a
 * click listener. Each listener starts its navigation first and then reports the click to the
 * analytics tracking helper.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.web.PrintingWebActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class OrderListSelectView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.activity_idphoto_select, this)
    }

    /**
     * Nested, non-inner listener classes hold only the activity, not a reference to this layout.
     */
    private class StorageClickListener(private val activity: BaseActivity) : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(view: View) {
            // The destination depends on the configured product code. If it contains either
            // substring, the storage list opens. Otherwise the activity class held in AppConfig is
            // started.
            if (AppConfig.config.productCode.contains("ERCUN_ID_PHOTO")
                    || AppConfig.config.productCode.contains("PRODUCTION_DOCUMENT")) {
                activity.simpleStart(NewStorageListActivity::class.java)
            } else {
                activity.simpleStart(AppConfig.huaweiOrderActivity)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    private class PrintingClickListener(private val activity: BaseActivity) : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(view: View) {
            PrintingWebActivity.toList(activity)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    /**
     * Calling this again replaces both listeners with ones bound to the new activity.
     */
    fun setActivity(baseActivity: BaseActivity) {
        findViewById<ConstraintLayout>(R.id.storage).setOnClickListener(StorageClickListener(baseActivity))
        findViewById<ConstraintLayout>(R.id.printing).setOnClickListener(PrintingClickListener(baseActivity))
    }
}
