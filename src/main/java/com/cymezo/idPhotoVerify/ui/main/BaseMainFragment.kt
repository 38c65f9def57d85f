package com.cymezo.idPhotoVerify.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.ui.spec.NewSpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.SearchActivity
import com.cymezo.idPhotoVerify.ui.spec.SpecInfoActivity
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The home page: runs MainPresenter (user key, remote switches, customer-service numbers,
 * announcements in the layout's adList) and lists the hot specs in the layout's specList, at most
 * maxCount of them with a "all specs" footer when there are more. The layout's middle opens the search unless searchEnabled is false.
 * The argument "padding" (status-bar inset) is added to the page's top padding.
 */
abstract class BaseMainFragment : BaseFragment(), MainView {

    abstract val layoutId: Int

    open val maxCount: Int = 6

    open val searchEnabled: Boolean = true

    open val updateChecked: Boolean = false

    /**
     * Read by AutoScrollConsumer on each tick.
     */
    var autoScroll: Boolean = true
    var currentPosition: Int = 0

    private var presenter: MainPresenter? = null

    override fun getLayoutResId(): Int = layoutId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val padding = arguments?.getInt("padding") ?: 0
        view.setPadding(view.paddingLeft, view.paddingTop + padding, view.paddingRight, view.paddingBottom)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (searchEnabled) {
            view?.findViewById<View>(R.id.middle)?.setOnClickListener {
                baseActivity.simpleStart(SearchActivity::class.java)
            }
        }
        presenter = MainPresenter().also {
            it.attachView(this)
            it.loadPhoneNumbers()
            if (view?.findViewById<RecyclerView>(R.id.adList) != null) {
                it.loadAnnouncements()
            }
            if (view?.findViewById<RecyclerView>(R.id.specList) != null) {
                it.loadSpecs()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView()
        presenter = null
    }

    override fun showSpecs(spec: List<Spec>) {
        val list = view?.findViewById<RecyclerView>(R.id.specList) ?: return
        val shown = spec.take(maxCount)
        list.layoutManager = LinearLayoutManager(baseActivity)
        list.adapter = DocumentSpecAdapter(baseActivity, shown, showFooter = spec.size > shown.size).apply {
            setItemClickListener { openSpec(shown[it]) }
            setFooterAction { baseActivity.simpleStart(TotalSpecActivity::class.java) }
        }
    }

    /**
     * Opens the spec as the all-specs list does.
     */
    private fun openSpec(spec: Spec) {
        val target = if (AppConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
            NewSpecInfoActivity::class.java
        } else {
            SpecInfoActivity::class.java
        }
        startActivity(Intent(baseActivity, target)
                .putExtra("spec", spec)
                .putExtra("activity_switch", 1))
    }

    /**
     * The announcements in the layout's adList, one page each, moved on by AutoScrollConsumer every
     * few seconds while the user isn't touching them; a tap opens the ad's jump URL.
     */
    override fun showAds(ads: List<Ad>) {
        val list = view?.findViewById<RecyclerView>(R.id.adList) ?: return
        list.layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = AdAdapter(baseActivity, ads).apply {
            setItemClickListener { baseActivity.openUrl(it) }
        }
        // The list sees each touch here before the ad's clickable picture takes it.
        list.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                autoScroll = e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL
                return false
            }
        })
        // Once the list rests, also after a swipe by hand, the next tick goes on from the ad shown.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    currentPosition = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                }
            }
        })
        if (ads.size > 1) {
            disposables.add(Observable.interval(4, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AutoScrollConsumer(list, this, ads)))
        }
    }

    override fun showLoading() {}

    override fun hideLoading2() {}
}
