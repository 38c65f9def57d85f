/*
 * Lets the user pick a background color for the current figure photo and previews the photo
 * composed over it. The chosen index is then forwarded, with the spec and image key, to the
 * preview screen. onCreate reads the spec and image key before initBackdrops runs. initBackdrops
 * picks a default backdrop and makes sure its bitmap is cached in PhotoComposer.bitmapsByName, and
 * showImage then composes the preview.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtils
import com.cymezo.idPhotoVerify.util.trackClick

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_figure_picture_edit.*

class FigurePictureEditActivity : BaseActivity() {
    // Copy of the backdrops from PhotoComposer.backgroundResponse. position indexes this list and
    // stays -1 until initBackdrops sets a default.
    private val backdrops: MutableList<BackgroundResult> = mutableListOf()
    private var position = -1

    private lateinit var spec: FigureResult
    private lateinit var imageKey: String

    private fun initBackdrops() {
        PhotoComposer.backgroundResponse?.let {
            backdrops.addAll(it.result!!)

            // Picks the middle of at most the first seven backdrops: 10 backdrops give (7+1)/2-1 =
            // 3, 4 give 1, and one gives 0.
            position = (backdrops.size.coerceAtMost(7) + 1) / 2 - 1

            backdropTitle.text = "选择背景颜色"

            // A cached bitmap is shown at once. Otherwise it is fetched from its URL, scaled to
            // fit 100x100 and cached under its name, and showImage runs only after the load
            // succeeds.
            if (PhotoComposer.bitmapsByName.containsKey(backdrops[position].name))
                showImage()
            else
                compositeDisposable.add(Observable.fromCallable<Unit> { PhotoComposer.bitmapsByName.put(backdrops[position].name!!, BitmapUtils.instance.scaleKeepAspect(100, 100, ImageLoadRequest.loadBitmap(backdrops[position].url!!))) }
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .subscribe({ showImage() }, { it.printStackTrace(); ToastUtils.instance.showError(it) }))

            backdropList.setColors(null, R.layout.color_item_bigger_figure, { pos: Int ->
                position = pos
                showImage()
            }, null, backdrops)

            backdropList.selectFigure(position)
        }

    }

    private fun showImage() {
        PhotoComposer.currentBitmap?.let {
            // The background is stretched to the photo's exact width and height before
            // PhotoComposer builds the composite.
            val beautyBackground = PhotoComposer.bitmapsByName[backdrops[position].name]!!

            val beautyPaper = PhotoComposer.buildBeautyPaper(BitmapUtils.instance.scaleNonUniform(it.width, it.height, beautyBackground))

            image.setImageBitmap(beautyPaper)

        } ?: run {
            ToastUtils.instance.showError(Throwable("图片获取失败，请重新制作"))
            super.onBackPressed()
        }
    }

    private fun toPreview() {
        startActivity(
            Intent(this@FigurePictureEditActivity, AppConfig.figurePreviewActivity)
                .putExtra("currentPosition", position)
                .putExtra("spec", spec)
                .putExtra("image key", imageKey)
        )
    }

    override fun getViewId() = R.layout.activity_figure_picture_edit

    private fun setViews() {

    }

    override fun onNextPressed() {
        trackClick("12")

        toPreview()
    }

    override fun setNextAction() {
        setNext("保存")
        setNextEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackClick("11")

        setTitle("照片编辑")

        // Both extras are required: the !! throws if either is absent, and toPreview depends on
        // both being set here.
        spec = intent.getParcelableExtra<FigureResult>("spec")!!
        imageKey = intent.getStringExtra("image key")!!

        setViews()
        initBackdrops()
    }

    companion object {
        private var currentActivity: Activity? = null

        fun getActivity(): Activity? {
            return currentActivity
        }

        fun setActivity(a: Activity?) {
            currentActivity = a
        }
    }
}
