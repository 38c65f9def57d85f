/*
 * Shows the wedding photo from PhotoComposer and lets a switch toggle between the beauty and plain
 * versions. The chosen bitmap is then handed to the preview screen. initUI reads three required
 * extras and starts in beauty mode. showImage sets the composer's mode before it reads the current
 * bitmap. onNextPressed puts that bitmap into the composer's id map and passes the same extras on,
 * plus the switch state.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Intent
import android.widget.CompoundButton
import android.widget.ImageView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils

/**
 * Shows the wedding photo the server made, with beauty (image_url) or without (not_fair_image_url),
 * then opens AppConfig.marryPreviewActivity.
 */
class MarriedPictureEditActivity : BaseActivity() {

    private lateinit var spec: MarrySpec
    private lateinit var imageKey: String
    private lateinit var taskid: String

    override fun getViewId(): Int = R.layout.activity_married_picture_edit

    override fun initUI() {
        setTitle("照片编辑")
        // The !! makes a missing extra crash the screen at start; onNextPressed forwards all three
        // unchanged.
        spec = intent.getParcelableExtra<MarrySpec>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        taskid = intent.getStringExtra("taskid")!!
        findViewById<CompoundButton>(R.id.beautySwitch).apply {
            isChecked = true
            setOnCheckedChangeListener { _, checked -> showImage(checked) }
        }
        // isChecked was set before the listener existed, so that change fires nothing and the
        // first image has to be drawn here.
        showImage(true)
    }

    private fun showImage(beauty: Boolean) {
        // The mode is set first so the bitmap read next matches the switch.
        PhotoComposer.setMarryMode(beauty)
        val bitmap = PhotoComposer.getCurrentBitmap()
        if (bitmap == null) {
            ToastUtils.showError(Throwable("图片获取失败，请重新制作"))
            finish()
            return
        }
        findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
    }

    override fun setNextAction() {
        setNext("下一步")
        setNextEnabled(true)
    }

    override fun onNextPressed() {
        // With no current bitmap the button does nothing.
        val bitmap = PhotoComposer.getCurrentBitmap() ?: return
        // PreviewFragment builds its pages from the photo kept under id 0.
        PhotoComposer.getBitmapsById()[0] = bitmap
        startActivity(Intent(this, AppConfig.marryPreviewActivity)
                .putExtra("spec", spec)
                .putExtra("image key", imageKey)
                .putExtra("taskid", taskid)
                .putExtra("beautify", findViewById<CompoundButton>(R.id.beautySwitch).isChecked))
    }
}
