/*
 * A feedback form screen that collects trimmed problem text, a contact string and images picked
 * from the album, then hands them to FeedbackPresenter for upload. The presenter is created and
 * attached in onCreate and detached in onDestroy, and it calls back through the FeedbackView
 * methods onLoadImage, onFeedbackSucceed and onFeedbackFailed. The activity and its grid adapter
 * share one bitmap list, so every change to it is followed by notifyDataSetChanged. The class is
 * abstract, so a subclass supplies the rest of the screen.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.PermissionHelper.RequestCodes
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.getColorCompat
import com.cymezo.idPhotoVerify.util.requestPermission
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import kotlinx.android.synthetic.main.activity_feedback.*

abstract class FeedbackActivity : BaseActivity(),
    FeedbackView {

    // The adapter receives this same list instance, so adding or removing here is what changes the
    // grid.
    val bitmaps: MutableList<Bitmap> = mutableListOf()
    private val adapter = FeedbackImageAdapter(this@FeedbackActivity, bitmaps)
    var presenter: FeedbackPresenter? = null
    // Starts false, so pressing submit before any typing is rejected by the length check.
    private var isContentLengthOk: Boolean = false


    override fun getViewId() = R.layout.activity_feedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("问题反馈")
        presenter = FeedbackPresenter()
        // Calls made after onDestroy's detachView go through presenter?., so they are skipped only
        // if presenter is null.
        presenter!!.attachView(this)
        images.layoutManager = GridLayoutManager(this, 4)
        images.adapter = adapter
        adapter.setOnAddClickListener {
            chooseFromAlbum()
        }
        // The adapter passes the position of the tapped image, which is removed from the shared
        // list.
        adapter.setOnDeleteClickListener {
            bitmaps.removeAt(it)
            adapter.notifyDataSetChanged()
        }
        content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val length = it.trim().length
                    contentCounter.text = "$length"
                    // The range is inclusive on both ends, so 9 trimmed characters give false and
                    // a red counter, while 10 or 300 give true.
                    isContentLengthOk = length in 10..300
                    contentCounter.setTextColor(if (isContentLengthOk) getColorCompat(R.color.Text_3) else getColorCompat(R.color.red))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        submit.setOnClickListener {
            if (!isContentLengthOk) {
                ToastUtils.instance.showShort("反馈内容长度不符合要求")
                return@setOnClickListener
            }
            if (contact.text.isNullOrEmpty()) {
                ToastUtils.instance.showShort("联系方式不能为空")
                return@setOnClickListener
            }
            val length = contact.text.length
            // Empty contact is already rejected above, so in practice only lengths of 31 or more
            // reach this toast.
            if (length !in 0..30) {
                ToastUtils.instance.showShort("联系方式过长")
                return@setOnClickListener
            }
            // The content is trimmed here to match the trimmed count that was validated.
            postFeedback(Feedback(content.text.trim().toString(), contact.text.toString()))
        }
    }

    fun chooseFromAlbum() {
        // The fail branch is empty, so a plain denial does nothing, while showSettings opens a
        // dialog pointing the user to system settings.
        permissionHelper.requestPermission(
                RequestCodes.STORAGE_READ_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                {
                    chooseImage()
                },
                fail = {

                },
                showSettings = {
                    showToSettingDialog(getString(R.string.permission_read))
                },
                message = getString(R.string.permission_read)
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2222: image picked from the album
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            presenter?.handleImageResult(data)
        } else {
            // Results that are not a successful pick with this code go to the base class
            // unchanged.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onFeedbackSucceed() {
        ToastUtils.instance.showShort("反馈成功")
        this.onBackPressed()
    }

    override fun onFeedbackFailed(feedback: Feedback, e: Throwable) {
        TwoButtonAlertDialog.Builder(this).title("反馈信息发送失败")
                .message(ErrorHandler.getErrorMessage(e))
                .ok("重试") {
                    // The retry resends the same Feedback object through the presenter.
                    presenter?.postFeedback(feedback)
                }
                .build()
                .show()
    }

    override fun onLoadImage(bitmap: Bitmap?) {
        // A null bitmap leaves the list and grid unchanged.
        if (bitmap != null) {
            bitmaps += bitmap
            adapter.notifyDataSetChanged()
        }
    }

    override fun postFeedback(feedback: Feedback) {
        // Sends the bitmaps that are in the shared list at the moment of submission.
        presenter?.postFeedback(feedback, bitmaps)
    }
}
