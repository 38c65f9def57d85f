package com.cymezo.idPhotoVerify.ui.spec

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.camera.CameraActivity
import com.cymezo.idPhotoVerify.ui.detection.DetectActivity

/**
 * Spec detail: shows the sizes of the spec passed as "spec" and goes on to the photo. Started by
 * TotalSpecActivity.showSpec and SearchActivity with "activity_switch": 1 goes on to the photo or
 * to the compliance check of a photo for this spec, 0 (a spec looked up from the search) only
 * shows the spec.
 */
open class SpecInfoActivity : BaseActivity() {

    protected lateinit var spec: Spec

    private var activitySwitch = 1

    override fun getViewId() = R.layout.activity_spec_info

    override fun initUI() {
        spec = intent.getParcelableExtra("spec")!!
        activitySwitch = intent.getIntExtra("activity_switch", 1)

        setTitle(spec.photoParams.specName)
        findViewById<TextView>(R.id.specName).text = spec.photoParams.specName
        findViewById<TextView>(R.id.pxSize).text = spec.pxString
        findViewById<TextView>(R.id.mmSize).text = spec.mmString
        findViewById<TextView>(R.id.fileSize).text = spec.fileSizeString
    }

    override fun initEvent() {
        findViewById<View>(R.id.actions).visibility = if (activitySwitch == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.takePhoto).setOnClickListener { takePhoto() }
        findViewById<TextView>(R.id.detectPhoto).setOnClickListener {
            startActivity(Intent(this, DetectActivity::class.java).putExtra("spec", spec))
        }
    }

    /**
     * Takes or picks the photo for this spec in the camera screen.
     */
    private fun takePhoto() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("spec", spec)
        startActivity(intent)
    }
}
