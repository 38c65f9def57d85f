package com.cymezo.idPhotoVerify.ui.spec

import android.content.Intent
import com.cymezo.idPhotoVerify.AppConfig

/**
 * Spec detail of the document-photo app. The photo is made on the main screen, which asks for the
 * privacy consent (SpecDetailDialog) and then makes the photo for this spec, so the spec is handed
 * back to it under "spec".
 */
class NewSpecInfoActivity : SpecInfoActivity() {

    override fun takePhoto() {
        val intent = Intent(this, AppConfig.mainClass)
        intent.putExtra("spec", spec)
        // The main screen below is reused, so it receives the spec in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }
}
