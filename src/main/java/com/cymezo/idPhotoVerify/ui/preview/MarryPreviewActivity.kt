package com.cymezo.idPhotoVerify.ui.preview

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberRequest
import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.base.TitledFragmentAdapter
import com.cymezo.idPhotoVerify.util.formatCents
import io.reactivex.disposables.CompositeDisposable

/**
 * Preview of the wedding photo: the photo and its print sheet (PreviewFragment pages 0 and 1).
 * "支付" hands the order request to createOrder, which the channel's subclass pays.
 */
open class MarryPreviewActivity : BaseActivity() {

    protected lateinit var spec: MarrySpec
    protected lateinit var taskid: String
    protected var beautify = true

    override fun getViewId(): Int = R.layout.activity_marry_preview

    fun httpService(): ApiService = httpHelper

    fun disposables(): CompositeDisposable = disposables

    override fun initUI() {
        setTitle("预览")
        spec = intent.getParcelableExtra<MarrySpec>("spec")!!
        taskid = intent.getStringExtra("taskid")!!
        beautify = intent.getBooleanExtra("beautify", true)

        val adapter = TitledFragmentAdapter(supportFragmentManager)
        adapter.addFragment(PreviewFragment.newInstance(0, spec), "电子照")
        adapter.addFragment(PreviewFragment.newInstance(1, spec), "排版照")
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)

        findViewById<TextView>(R.id.pay).apply {
            text = "¥" + AppConfig.config.basePrice().formatCents() + " 支付"
            setOnClickListener {
                // The made wedding photo is ordered by the serial number the server issues for its task.
                disposables.add(httpHelper.getWeddingPhotoSerial(MarrySerialNumberRequest(taskid))
                        .map(ResponseBodyExtractor())
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .subscribe({ createOrder(ConfirmOrderRequest(it.result!!.serialNumber, beautify, 0, "", false)) },
                                { handleError(it) }))
            }
        }
    }

    /**
     * Creates and pays the order; the channel's subclass does both.
     */
    open fun createOrder(serialNumber: ConfirmOrderRequest) {
    }
}
