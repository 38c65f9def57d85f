package com.cymezo.idPhotoVerify.util

import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

/**
 * Asks for one runtime permission while the app name and the reason are shown at the top
 * ("intentnName", "intentnDesc"). The request goes through this activity's own PermissionHelper,
 * so the denial counters are kept as for any other request. The answer goes back to the waiting
 * screen through ReminderManager: granted → notifyStop, denied → notifyStart. The listener is
 * dropped after one answer, so a later request never reaches a screen that is gone.
 */
class PermissionGrantActivity : BaseActivity() {

    override fun getViewId(): Int = 0

    override fun initUI() {
        val padding = ScreenUtil.dp(16)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@PermissionGrantActivity).apply {
                text = "「" + intent.getStringExtra("intentnName")
                setTypeface(typeface, Typeface.BOLD)
            })
            addView(TextView(this@PermissionGrantActivity).apply {
                text = intent.getStringExtra("intentnDesc")
            })
        })
    }

    override fun initEvent() {
        val permission = intent.getStringExtra("intentPermission")
        if (permission == null) {
            finish()
            return
        }
        permissionHelper.requestPermissionOnUiThread(true, intent.getIntExtra("intentPermissionCode", 0), permission,
                { answer(true) }, { answer(false) }, { answer(false) }, intent.getStringExtra("intentnDesc"))
    }

    private fun answer(granted: Boolean) {
        ReminderManager.getInstance(this)?.run {
            if (granted) notifyStop() else notifyStart()
            listener = null
        }
        finish()
    }
}
