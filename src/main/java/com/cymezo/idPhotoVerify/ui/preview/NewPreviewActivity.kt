/*
 * Reads the spec, the backdrop index and the clothing flag from the intent, then draws the chosen
 * backdrop and its sheet and fills a horizontal list for the all-backdrops view. The single and
 * all toggles set allBackdrops, and both the shown price and the ordered backdrop index depend on
 * it. Payment is one Rx chain: get one upload URL per backdrop, upload the composed JPEGs in
 * order, exchange the keys for a serial number, then hand the request to generateOrders, which is
 * empty here.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.SerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ImageUploader
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.formatCents
import io.reactivex.Observable

/**
 * Preview of the ID photo: on the backdrop chosen in the editor with its print sheet, or on every
 * backdrop of the spec. "支付" uploads the photo as composed here and hands the order request of
 * its serial number to generateOrders, which the channel's subclass pays.
 */
open class NewPreviewActivity : BaseActivity() {

    protected lateinit var spec: Spec
    protected var backNumber = 0
    protected var clothed = false

    /**
     * Backdrops of the spec. The list is empty when the spec has none, which also hides the
     * all-backdrops button.
     */
    private var backdrops: List<Backdrop> = emptyList()
    /**
     * True while the list of all backdrops is shown. It picks the price and makes the order cover
     * every backdrop (-1).
     */
    private var allBackdrops = false
    private var adapter: BackdropPreviewAdapter? = null

    protected val httpService: ApiService get() = httpHelper

    override fun getViewId(): Int = R.layout.activity_new_preview

    override fun initUI() {
        setTitle("预览")
        spec = intent.getParcelableExtra<Spec>("spec")!!
        backNumber = intent.getIntExtra("backNumber", 0)
        clothed = intent.getBooleanExtra("clothed", false)
        backdrops = spec.photoParams.backgroundColor ?: emptyList()

        // getOrNull leaves both images empty instead of throwing when backNumber is out of range.
        backdrops.getOrNull(backNumber)?.let {
            findViewById<ImageView>(R.id.image).setImageBitmap(PhotoComposer.buildBackdropPaper(it, this, spec))
            findViewById<ImageView>(R.id.paper).setImageBitmap(PhotoComposer.buildSpecPaper(spec))
        }
        adapter = BackdropPreviewAdapter(this, backdrops, this)
        findViewById<RecyclerView>(R.id.images).apply {
            layoutManager = LinearLayoutManager(this@NewPreviewActivity, RecyclerView.HORIZONTAL, false)
            adapter = this@NewPreviewActivity.adapter
        }

        findViewById<View>(R.id.single).setOnClickListener { showSingle() }
        findViewById<View>(R.id.allBackdrops).apply {
            // With zero or one backdrop, the all view would show nothing beyond the single view.
            visibility = if (backdrops.size > 1) View.VISIBLE else View.GONE
            setOnClickListener {
                // The switch to the all view happens only when composeSpec calls back.
                adapter?.composeSpec(spec) { showAll() }
            }
        }
        findViewById<View>(R.id.pay).setOnClickListener { orderMadePhotos() }
        // Starts in single mode, which also sets the first price.
        showSingle()
    }

    /**
     * Uploads the photo on every backdrop as this screen composes it (clothes and beauty included),
     * has the server issue their serial number, then orders the shown backdrop or all of them.
     */
    private fun orderMadePhotos() {
        // Every backdrop is composed on the calling thread before the chain subscribes, even when
        // only the shown one is ordered.
        val photos = backdrops.map { PhotoComposer.composeBackdrop(null, it, this, spec) }
        disposables.add(httpService.createMultiOssUrl(photos.size)
                .map(ResponseBodyExtractor())
                .flatMap { urls ->
                    Observable.fromIterable(photos.indices).concatMap { i ->
                        val oss = urls.result!![i]
                        ImageUploader.uploadJpeg(this, oss.url!!, photos[i]).map {
                            // A failed upload throws, so the chain skips the remaining uploads and
                            // the serial request and ends in the error branch.
                            if (!it.isSuccessful) throw RuntimeException("上传图片失败")
                            oss.key!!
                        }
                    }.toList().toObservable()
                }
                .flatMap {
                    httpService.prepareSerialNumber(SerialNumberRequest(it, spec.photoParams.specId))
                            .map(ResponseBodyExtractor())
                }
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { showLoading() }
                .subscribe({
                    hideLoading()
                    // -1 orders every backdrop; otherwise only the index chosen in the editor is
                    // ordered.
                    generateOrders(ConfirmOrderRequest(it.result!!.serialNumber, true,
                            if (allBackdrops) -1 else backNumber, "", clothed))
                }, {
                    // The loading shown on subscribe is hidden on both outcomes.
                    hideLoading()
                    handleError(it)
                }))
    }

    private fun showSingle() {
        allBackdrops = false
        findViewById<View>(R.id.singleRegion).visibility = View.VISIBLE
        findViewById<View>(R.id.images).visibility = View.GONE
        showPrice()
    }

    private fun showAll() {
        allBackdrops = true
        findViewById<View>(R.id.singleRegion).visibility = View.GONE
        findViewById<View>(R.id.images).visibility = View.VISIBLE
        showPrice()
    }

    private fun showPrice() {
        val config = AppConfig.config
        // The cases are checked in order, so all backdrops with clothes gives bothPrice, not
        // multiColorPrice. Clothes alone gives clothedPrice, and neither gives basePrice.
        val price = when {
            allBackdrops && clothed -> config.bothPrice()
            allBackdrops -> config.multiColorPrice()
            clothed -> config.clothedPrice()
            else -> config.basePrice()
        }
        findViewById<TextView>(R.id.pay).text = "¥" + price.formatCents() + " 支付"
    }

    /**
     * Creates and pays the order; the channel's subclass does both.
     */
    open fun generateOrders(serialNumber: ConfirmOrderRequest) {
    }
}
