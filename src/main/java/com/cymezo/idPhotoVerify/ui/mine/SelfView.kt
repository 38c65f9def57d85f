/*
 * Builds the "mine" page inside a ServicesAndSettings view. The rows are inflated at construction,
 * and set wires each one to a screen or to an inherited action. refresh draws the account part
 * from the account manager's info. A user counts as logged in only when whether_bind_account is
 * true. set must run before refresh, because both read the activity that super.set provides.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.feedback.FeedbackNewActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.service.ServicesAndSettings
import com.cymezo.idPhotoVerify.ui.settings.SettingsActivity

/**
 * The "mine" page: the account (avatar, nickname, log in / log out), the WeChat service page, the
 * customer-service screen, the settings, the feedback screen, the update check and the version.
 * The account part follows the account manager's info each time refresh runs.
 */
class SelfView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ServicesAndSettings(context, attrs, defStyleAttr) {

    /**
     * Inflating here, before set, lets every findViewById below find its row.
     */
    init {
        View.inflate(context, R.layout.view_self, this)
    }

    fun set(activity: BaseActivity, fragment: SelfFragment) {
        // super.set runs first because the listeners and refresh below use the inherited activity,
        // openWechat and checkUpdate.
        super.set(activity)
        findViewById<TextView>(R.id.versionText).text =
                activity.getString(R.string.version_text, AppConfig.config.versionName)
        findViewById<View>(R.id.wechat).setOnClickListener { openWechat() }
        findViewById<View>(R.id.service).setOnClickListener { activity.simpleStart(ServiceActivity::class.java) }
        findViewById<View>(R.id.settings).setOnClickListener { activity.simpleStart(SettingsActivity::class.java) }
        findViewById<View>(R.id.feedback).setOnClickListener {
            activity.simpleStart(FeedbackNewActivity::class.java)
        }
        findViewById<View>(R.id.upgrade).setOnClickListener { checkUpdate() }
        findViewById<TextView>(R.id.login).setOnClickListener {
            // The same button logs a bound account out and offers the login dialog otherwise.
            if (isLoggedIn()) {
                // The labels are not updated here; they change only when refresh runs again.
                activity.accountManager.get().unbindAccount()
            } else {
                fragment.showLogin()
            }
        }
        refresh()
    }

    /**
     * A null info, a null result or a false flag all count as logged out.
     */
    private fun isLoggedIn(): Boolean =
            activity.accountManager.get().info?.result?.whether_bind_account == true

    fun refresh() {
        val result = activity.accountManager.get().info?.result
        val avatar = findViewById<ImageView>(R.id.avatar)
        if (isLoggedIn() && result != null) {
            findViewById<TextView>(R.id.nickname).text = result.nickname
            findViewById<TextView>(R.id.login).text = "退出"
            // An empty head_url leaves the avatar showing whatever image it already had.
            if (result.head_url.isNotEmpty()) {
                Glide.with(activity).load(result.head_url).into(avatar)
            }
        } else {
            findViewById<TextView>(R.id.nickname).text = "未登录"
            findViewById<TextView>(R.id.login).text = "立即登录"
            avatar.setImageResource(R.drawable.icon_avatar_default)
        }
    }
}
