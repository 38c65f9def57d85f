package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecInfo

/**
 * Spec detail dialog: the spec's name and sizes and the notice that the picture is uploaded to make
 * the photo; either button closes the dialog and reports the user's choice to the listener.
 */
class SpecDetailDialog(context: Context, params: SpecInfo, listener: OnPrivacyClickListener) : Dialog(context, R.style.trans_dialog) {

    interface OnPrivacyClickListener {
        /** The user agreed: go on with the photo. */
        fun sure()

        /** The user declined. */
        fun cancel()
    }

    init {
        setContentView(R.layout.dialog_spec_detail)
        findViewById<TextView>(R.id.specName).text = params.specName
        findViewById<TextView>(R.id.pxSize).text = params.pxString
        findViewById<TextView>(R.id.mmSize).text = params.mmString
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
            listener.cancel()
        }
        findViewById<TextView>(R.id.sure).setOnClickListener {
            dismiss()
            listener.sure()
        }
    }
}
