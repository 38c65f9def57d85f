package com.cymezo.idPhotoVerify.ui.spec

import android.content.Intent
import android.view.View
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R

/**
 * Spec detail of the document-photo app. Its camera button takes the photo as SpecInfoActivity
 * does. Its album button hands the spec back to the main screen under "spec", which picks the
 * photo, asks for the privacy consent (SpecDetailDialog) and then makes the photo for this spec.
 */
class NewSpecInfoActivity : SpecInfoActivity() {

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.pickPhoto).apply {
            visibility = View.VISIBLE
            setOnClickListener { pickPhoto() }
        }
    }

    private fun pickPhoto() {
        val intent = Intent(this, AppConfig.mainClass)
        intent.putExtra("spec", spec)
        // The main screen below is reused, so it receives the spec in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }
}
