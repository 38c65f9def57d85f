/*
 * Lays out the alert in code from the fields gathered by the nested Builder. Setters only store
 * values, build() wraps that same Builder in a dialog, and onCreate reads the fields when the
 * dialog is first created. The content is a white rounded card at least 280 dp wide, holding an
 * optional title, an optional message, a 1 px divider and a row of buttons. Subclasses such as
 * ShareDialog hand a Builder straight to the protected constructor.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.R

/**
 * Alert with a title, a message, an ok button and, when cancel() was given, a cancel button. Either
 * button runs its action and closes the dialog; without ok() the ok button only closes it.
 */
open class TwoButtonAlertDialog protected constructor(context: Context, private val builder: Builder) :
    Dialog(context, R.style.trans_dialog) {

    /**
     * The fields are internal so the dialog can read them. Each setter overwrites the earlier
     * value, so calling one twice keeps the last.
     */
    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var message: String? = null
        internal var okText: String? = null
        internal var okAction: (() -> Unit)? = null
        internal var cancelText: String? = null
        internal var cancelAction: (() -> Unit)? = null

        fun title(title: String?): Builder {
            this.title = title
            return this
        }

        fun message(message: String?): Builder {
            this.message = message
            return this
        }

        /**
         * A null text keeps the default label "确定".
         */
        fun ok(text: String?, action: () -> Unit): Builder {
            okText = text
            okAction = action
            return this
        }

        /**
         * Giving a cancel action is what makes the cancel button appear. With a null text the
         * button then shows "取消".
         */
        fun cancel(text: String?, action: () -> Unit): Builder {
            cancelText = text
            cancelAction = action
            return this
        }

        fun build(): TwoButtonAlertDialog = TwoButtonAlertDialog(context, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 10 * density
            }
            minimumWidth = (280 * density).toInt()
        }
        // A null or empty title or message adds no view at all, so an alert with neither shows
        // only the divider and the buttons.
        if (!builder.title.isNullOrEmpty()) {
            root.addView(TextView(context).apply {
                text = builder.title
                textSize = 17f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER
                // Without a message below, the title keeps its bottom padding. With one, the title
                // drops it and the message adds 12 dp on top instead, so the gap is not doubled.
                setPadding(padding, padding, padding, if (builder.message.isNullOrEmpty()) padding else 0)
            })
        }
        if (!builder.message.isNullOrEmpty()) {
            root.addView(TextView(context).apply {
                text = builder.message
                textSize = 14f
                setTextColor(Color.parseColor("#666666"))
                gravity = Gravity.CENTER
                setPadding(padding, (12 * density).toInt(), padding, padding)
            })
        }
        root.addView(View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1))
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val buttonHeight = (48 * density).toInt()
        // Only cancelAction, not cancelText, decides whether the cancel button and its 1 px
        // vertical divider are added. When both buttons are present they share the row equally by
        // weight; otherwise the ok button fills the row alone.
        if (builder.cancelAction != null) {
            buttons.addView(button(builder.cancelText ?: "取消", Color.parseColor("#666666")) {
                builder.cancelAction?.invoke()
            }, LinearLayout.LayoutParams(0, buttonHeight, 1f))
            buttons.addView(View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) },
                LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        buttons.addView(button(builder.okText ?: "确定", ContextCompat.getColor(context, R.color.colorAccent)) {
            builder.okAction?.invoke()
        }, LinearLayout.LayoutParams(0, buttonHeight, 1f))
        root.addView(buttons)
        setContentView(root)
    }

    private fun button(label: String, color: Int, action: () -> Unit): TextView {
        return TextView(context).apply {
            text = label
            textSize = 16f
            setTextColor(color)
            gravity = Gravity.CENTER
            // dismiss() runs before the action, so the action already sees the dialog closed and
            // can open another dialog or screen.
            setOnClickListener {
                dismiss()
                action()
            }
        }
    }
}
