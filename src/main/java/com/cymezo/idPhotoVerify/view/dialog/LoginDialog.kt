/*
 * Shows a bottom-sheet login dialog whose WeChat and QQ buttons only run their callbacks once the
 * user has ticked the agreement checkbox. onCreate inflates the layout and wires every click; the
 * agreed flag is the one piece of state shared between the checkbox handler and both login
 * handlers. The caller assigns onWechat and onQq before the user taps; a null callback still lets
 * the tap dismiss the dialog. Two clickable spans in the consent text open WebInfoActivity with a
 * URL chosen from the configured product type and the app channel.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.ImageUtils

class LoginDialog(context: Context) : BaseBottomDialog(context) {
    /**
     * Starts false on every new instance and is never read from savedInstanceState, so login taps
     * only show a toast until the checkbox has been tapped once.
     */
    private var agreed = false
    /**
     * The JvmName on the setter keeps the generated property setter from clashing on the JVM with
     * setOnWechat below, since both take a Function0.
     */
    @set:JvmName("assignOnWechat") var onWechat: (() -> Unit)? = null
    @set:JvmName("assignOnQq") var onQq: (() -> Unit)? = null

    /**
     * Plain function form of the property assignment, callable the same way from Java and Kotlin.
     */
    fun setOnWechat(action: () -> Unit) {
        onWechat = action
    }

    fun setOnQq(action: () -> Unit) {
        onQq = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_login)
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        findViewById<LinearLayout>(R.id.wechat).setOnClickListener {
            if (agreed) {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                onWechat?.invoke()
                dismiss()
            } else {
                ToastUtils.instance.showLong("请先同意协议后继续登录")
            }
        }
        findViewById<LinearLayout>(R.id.qq).setOnClickListener {
            if (agreed) {
                onQq?.invoke()
                dismiss()
            } else {
                ToastUtils.instance.showLong("请先同意协议后继续登录")
            }
        }
        val span =
            SpannableStringBuilder("登录表示您已阅读并同意《用户协议》｜《隐私协议》")
        // [11, 18) covers 《用户协议》, [18, 24) covers 《隐私协议》
        span.setSpan(UserAgreementSpan(), 11, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // End 24 equals the text length: 11 lead characters, 6 for each bracketed title and one
        // full-width separator at index 17, which falls inside the first span, so tapping the
        // separator opens the user agreement.
        span.setSpan(PrivacyAgreementSpan(), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the spans are drawn but taps on them are never routed to
        // ClickableSpan.onClick.
        findViewById<TextView>(R.id.privacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.privacy).text = span

        // A substring match, so any product type containing this text hides QQ; a null config or
        // product type leaves QQ visible.
        if (AppConfig.config?.productType?.contains("ERCUN_ID_PHOTO") == true) {
            findViewById<LinearLayout>(R.id.qq).visibility = View.GONE
        }

        // The icon is swapped on every tap so it always matches agreed.
        findViewById<ImageView>(R.id.privacyimg).setOnClickListener {
            // Each tap flips agreed, so an even number of taps leaves login blocked.
            if (agreed) {
                agreed = false
                findViewById<ImageView>(R.id.privacyimg).setImageResource(R.drawable.corner_select_empty)
            } else {
                agreed = true
                findViewById<ImageView>(R.id.privacyimg).setImageResource(R.drawable.corner_select_fill)
            }
        }
    }

    private inner class UserAgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // Picks the URL by exact product type first, then by lowercased channel, so a channel
            // of "Huawei" matches "huawei". With a null config every getter branch yields null and
            // the url extra is null.
            context.startActivity(
                Intent(
                    this@LoginDialog.context,
                    WebInfoActivity::class.java
                ).putExtra(
                    "url",
                    if (AppConfig.config?.productType == "ERCUN_ID_PHOTO") {
                        when (ImageUtils.instance.getChannel(activity).lowercase()) {
                            "camcap" -> AppConfig.config?.camcapAgreementUrl()
                            "huawei" -> AppConfig.config?.huaweiAgreementUrl()
                            else -> AppConfig.config?.defaultAgreementUrl()
                        }
                    } else if (AppConfig.config?.productType == "PRODUCTION_DOCUMENT") {
                        when (ImageUtils.instance.getChannel(activity).lowercase()) {
                            "camcap" -> AppConfig.config?.camcapAgreementUrl()
                            "huawei" -> "https://operating.applet.example/agreement.html?mark=MARK_PLACEHOLDER_A&key=demo-app"
                            "vivo" -> "https://operating.applet.example/agreement.html?mark=MARK_PLACEHOLDER_A&key=demo-app"
                            else -> AppConfig.config?.defaultAgreementUrl()
                        }
                    } else {
                        // For any other product type the mapping differs: camcap takes the huawei
                        // getter, vivo the default getter, and every remaining channel the camcap
                        // getter.
                        when (ImageUtils.instance.getChannel(activity).lowercase()) {
                            "camcap" -> AppConfig.config?.huaweiAgreementUrl()
                            "vivo" -> AppConfig.config?.defaultAgreementUrl()
                            else -> AppConfig.config?.camcapAgreementUrl()
                        }
                    }
                ).putExtra("OPEN_WITH_WEB_VIEW", true)
            )
        }

        /**
         * Runs whenever the span is drawn, giving the link text the accent colour and removing the
         * default underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.colorAccent)
            ds.isUnderlineText = false
        }
    }

    /**
     * Same branch layout as UserAgreementSpan, but it reads the channel from context and picks
     * from the privacy URL getters.
     */
    private inner class PrivacyAgreementSpan : ClickableSpan() {
        /**
         * Each branch returns the URL that becomes the url extra; a null config makes the getter
         * branches null.
         */
        override fun onClick(widget: View) {
            context.startActivity(
                Intent(
                    this@LoginDialog.context,
                    WebInfoActivity::class.java
                ).putExtra(
                    "url",
                    if (AppConfig.config?.productType == "ERCUN_ID_PHOTO") {
                        when (ImageUtils.instance.getChannel(context).lowercase()) {
                            "camcap" -> AppConfig.config?.camcapPrivacyUrl()
                            "huawei" -> AppConfig.config?.huaweiPrivacyUrl()
                            else -> AppConfig.config?.defaultPrivacyUrl()
                        }
                    } else if (AppConfig.config?.productType == "PRODUCTION_DOCUMENT"
                    ) {
                        when (ImageUtils.instance.getChannel(context).lowercase()) {
                            "camcap" -> AppConfig.config?.camcapPrivacyUrl()
                            "huawei" -> "https://operating.applet.example/agreement.html?mark=MARK_PLACEHOLDER_B&key=demo-app"
                            "vivo" -> "https://operating.applet.example/agreement.html?mark=MARK_PLACEHOLDER_B&key=demo-app"
                            else -> AppConfig.config?.defaultPrivacyUrl()
                        }
                    } else {
                        // Unlike the user agreement span, camcap here uses its own getter and vivo
                        // gets a fixed string, while every other channel falls back to the default
                        // getter.
                        when (ImageUtils.instance.getChannel(context).lowercase()) {
                            "camcap" -> AppConfig.config?.camcapPrivacyUrl()
                            "vivo" -> "https://operating.applet.example/agreement.html?mark=MARK_PLACEHOLDER_C&key=demo-app-lite"
                            else -> AppConfig.config?.defaultPrivacyUrl()
                        }
                    }
                )
                    .putExtra("OPEN_WITH_WEB_VIEW", true)
            )

        }

        /**
         * Matches the user agreement span's styling so both links look the same.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.colorAccent)
            ds.isUnderlineText = false
        }
    }
}
