/*
 * Shows the detailed outcome of one photo check. The screen has the image from DetectImageHolder,
 * a list of per-item spec results, and fixed rows for pixel size, paper size, file size and
 * format. initEvent reads the Spec and CheckResult from the launching intent. It passes the spec
 * result list to DetectInfoAdapter, then fills the fixed rows through initDetail. Each fixed row
 * is a title, a required value and a result label. A row is hidden whole when it has no required
 * value; otherwise changeTextColor writes its pass or fail label.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.PhotoCheck
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

class DetectDetailActivity : BaseActivity() {

    /**
     * Both fields stay null until initEvent fills them from intent extras.
     */
    private var spec: Spec? = null
    private var checkResult: CheckResult? = null

    override fun getViewId(): Int = R.layout.activity_detection_info

    /**
     * File size gets its own path because its pass flag is nullable; a null flag hides the row the
     * same way an empty size string does.
     */
    private fun controlFileSize(spec: Spec, pass: Boolean?) {
        val fileSizeString = spec.fileSizeString
        if (fileSizeString.isEmpty() || pass == null) {
            findViewById<TextView>(R.id.detection_info_file_len_tv_title).visibility = View.GONE
            findViewById<TextView>(R.id.detection_info_file_len_tv).visibility = View.GONE
            findViewById<TextView>(R.id.detection_info_file_len_result).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.detection_info_file_len_tv).text = fileSizeString
            changeTextColor(
                findViewById(R.id.detection_info_file_len_result),
                pass
            )
        }
    }

    private fun controlShowOrHide(
        title: TextView,
        name: TextView,
        result: TextView,
        nameValue: String?,
        pass: Boolean
    ) {
        if (nameValue == null || nameValue.isEmpty()) {
            title.visibility = View.GONE
            name.visibility = View.GONE
            result.visibility = View.GONE
        } else {
            name.text = nameValue
            changeTextColor(result, pass)
        }
    }

    /**
     * The label is always the fixed pass or fail text, colored with check_ok or check_fail to
     * match.
     */
    private fun changeTextColor(tv: TextView, pass: Boolean) {
        tv.text = if (pass) "通过" else "不通过"
        tv.setTextColor(
            resources.getColor(
                (if (pass) R.color.check_ok else R.color.check_fail)
            )
        )
    }

    private fun initDetail(photoCheck: PhotoCheck, spec: Spec) {
        // The pixel and paper rows both read the pxAndMm flag, so they always show the same
        // result.
        controlShowOrHide(
            title = findViewById(R.id.detection_info_px_tv_title),
            name = findViewById(R.id.detection_info_px_tv),
            result = findViewById(R.id.detection_info_px_result),
            nameValue = spec.pxString,
            pass = photoCheck.pxAndMm
        )

        controlShowOrHide(
            title = findViewById(R.id.detection_info_paper_title),
            name = findViewById(R.id.detection_info_paper_tv),
            result = findViewById(R.id.detection_info_paper_result),
            nameValue = spec.mmString,
            pass = photoCheck.pxAndMm
        )

        controlFileSize(spec, photoCheck.fileSize)

        controlShowOrHide(
            title = findViewById(R.id.detection_info_format_tv_title),
            name = findViewById(R.id.detection_info_format_tv),
            result = findViewById(R.id.detection_info_format_result),
            nameValue = spec.photoParams.format,
            pass = photoCheck.photoFormat
        )
    }

    override fun initUI() {
        setTitle(getString(R.string.detection_title))
        // A null bitmap in the holder leaves the image view empty.
        findViewById<ImageView>(R.id.image).setImageBitmap(DetectImageHolder.bitmap)
        findViewById<RecyclerView>(R.id.detectResultList).layoutManager =
            LinearLayoutManager(this)
    }

    override fun initEvent() {
        // The extras must be keyed exactly "spec" and "check result". If either is missing, or the
        // result has no specResult or photoCheck, the !! below throws NullPointerException.
        spec = intent.getParcelableExtra("spec")
        checkResult = intent.getParcelableExtra("check result")
        findViewById<RecyclerView>(R.id.detectResultList).adapter =
            DetectInfoAdapter(this, checkResult!!.specResult!!)
        initDetail(checkResult!!.photoCheck!!, spec!!)
    }
}
