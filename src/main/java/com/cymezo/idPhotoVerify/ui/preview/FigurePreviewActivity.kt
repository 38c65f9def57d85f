package com.cymezo.idPhotoVerify.ui.preview

import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.view.FigurePreviewPopup

/**
 * Preview of the figure photo's print sheet. "保存" opens FigurePreviewPopup (one background or
 * all of them); its "支付" hands the order request to onConfirmOrder, which the channel's subclass
 * pays.
 */
open class FigurePreviewActivity : BaseActivity() {

    protected lateinit var spec: FigureResult
    protected lateinit var imageKey: String
    protected var currentPosition = 0

    override fun getViewId(): Int = R.layout.activity_figure_preview

    override fun initUI() {
        setTitle("预览")
        spec = intent.getParcelableExtra<FigureResult>("spec")!!
        imageKey = intent.getStringExtra("image key")!!
        currentPosition = intent.getIntExtra("currentPosition", 0)

        // FigurePictureEditActivity has composed the photo on the chosen background.
        findViewById<ImageView>(R.id.paper).setImageBitmap(PhotoComposer.buildFigurePaper(spec))

        val save = findViewById<View>(R.id.save)
        val popup = findViewById<FigurePreviewPopup>(R.id.popup)
        popup.initView(spec, currentPosition, this)
        popup.showCloth(false)
        popup.onHide = { save.visibility = View.VISIBLE }
        popup.onCommit = { cloth, isBatch ->
            // The posed photo is ordered by the serial number the server issues for it.
            disposables.add(httpHelper.requestSerialNumber(FigureSerialNumberRequest(imageKey, spec.spec_id))
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .subscribe({ onConfirmOrder(ConfirmOrderRequest(it.result!!.serialNumber, true, if (isBatch) -1 else currentPosition, "", cloth)) },
                            { handleError(it) }))
        }
        popup.post { popup.hide(0) }
        save.setOnClickListener {
            save.visibility = View.GONE
            popup.showStorage()
        }
    }

    /**
     * Creates and pays the order; the channel's subclass does both.
     */
    open fun onConfirmOrder(serialNumber: ConfirmOrderRequest) {
    }
}
