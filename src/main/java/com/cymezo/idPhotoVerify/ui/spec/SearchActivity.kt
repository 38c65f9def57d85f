/*
 * Runs one keyword search at a time. search() trims the keyword, clears the previous results, then
 * fetches specs and either fills the specs list or shows the empty panel. The specs list is the
 * same instance the adapter holds, so it is cleared and refilled in place, followed by a notify,
 * and never replaced. After a network failure the empty panel's text repeats the search; for no
 * results it does nothing. The three SpecView hint callbacks all write the same hint line.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.InternetException
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ToastUtils

/**
 * Searches the specs by keyword on the server and opens the detail of the picked spec, as
 * TotalSpecActivity.showSpec does. "activity_switch" (0: look a spec up, 1: go on to the photo;
 * the starters without it mean 1) is handed on to the detail screen.
 */
class SearchActivity : BaseActivity(), SpecView {

    /**
     * Used when the extra is absent, and passed on unchanged to the detail screen.
     */
    private var activitySwitch = 1

    private val specs: MutableList<Spec> = ArrayList()

    private var adapter: SpecSearchAdapter? = null

    override fun getViewId() = R.layout.activity_search

    override fun initUI() {
        activitySwitch = intent.getIntExtra("activity_switch", 1)
        setTitle("搜索证件照规格")
        val resultList = findViewById<RecyclerView>(R.id.resultList)
        resultList.layoutManager = LinearLayoutManager(this)
        // The adapter keeps this list instance, so results are refilled in place.
        adapter = SpecSearchAdapter(this, specs).withListener(object : SpecSearchAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The position indexes specs, the list the adapter shows.
                showSpecDetail(specs[position])
            }

            override fun onRetrySpec() {
                // Repeats the search with the text now in the box, which may differ from the
                // failed keyword.
                search()
            }
        })
        resultList.adapter = adapter
    }

    override fun initEvent() {
        findViewById<EditText>(R.id.keyword).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else false
        }
        findViewById<TextView>(R.id.searchButton).setOnClickListener { search() }
    }

    private fun search() {
        val keyword = findViewById<EditText>(R.id.keyword).text.toString().trim()
        // A blank entry such as "   " trims to empty: it shows a toast and leaves the earlier
        // results in place.
        if (keyword.isEmpty()) {
            showToast("请输入要搜索的规格")
            return
        }
        // The old results go before the request, so a failed search leaves the list empty.
        clearSearch()
        adapter?.setKeyword(keyword)
        showProgress()
        disposables.add(httpHelper.getSpecs(keyword)
            .map(ResponseBodyExtractor<Specs>())
            .compose(ErrorHandler.getSchedulerTransformer<Specs>())
            .doOnTerminate { hideLoading() }
            .subscribe({
                // A null result is handled the same as an empty one.
                val result = it.result ?: emptyList()
                if (result.isEmpty()) {
                    showNoResults()
                } else {
                    specs.addAll(result)
                    // Shows the list again after showEmpty has hidden it.
                    findViewById<RecyclerView>(R.id.resultList).visibility = View.VISIBLE
                    adapter?.notifyDataSetChanged()
                }
            }, {
                // A network failure offers a retry; any other error counts as no result.
                if (it is InternetException) {
                    showRetry()
                } else {
                    // Non-network errors show a toast and then the no-results panel.
                    ToastUtils.showError(it)
                    showNoResults()
                }
            }))
    }

    override fun showFileSizes(fileSizes: List<String>) = showHints(fileSizes)

    override fun showSearchTags(searchTags: List<String>) = showHints(searchTags)

    override fun showSpecNames(spec: List<String>) = showHints(spec)

    private fun showHints(hints: List<String>) {
        val hintsView = findViewById<TextView>(R.id.hints)
        // Hints are separated by two tabs, and an empty list hides the line.
        hintsView.text = hints.joinToString("\t\t")
        hintsView.visibility = if (hints.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showSpecDetail(spec: Spec) {
        // Configurations whose type contains DOCUMENT_PHOTO open the detail screen with the album
        // button.
        val target = if (AppConfig.getConfig().getType().contains("DOCUMENT_PHOTO")) {
            NewSpecInfoActivity::class.java
        } else {
            SpecInfoActivity::class.java
        }
        startActivity(Intent(this, target).putExtra("spec", spec).putExtra("activity_switch", activitySwitch))
    }

    override fun clearSearch() {
        specs.clear()
        adapter?.clearSelection()
        adapter?.notifyDataSetChanged()
        // Hides only the empty panel. The list stays hidden after an earlier showEmpty until
        // results arrive.
        findViewById<RelativeLayout>(R.id.empty).visibility = View.GONE
    }

    override fun showProgress() = showLoading()

    override fun showRetry() {
        // Sets the failure text and image. The tap listener that repeats the search is added just
        // after.
        showEmpty("网络连接失败，请刷新重试~", R.drawable.no_net)
        // Tapping the failure text repeats the search.
        findViewById<TextView>(R.id.empty_txt).setOnClickListener { adapter?.listener?.onRetrySpec() }
    }

    override fun showNoResults() {
        showEmpty("没有找到您要的证件照规格", R.drawable.no_search_result)
        // Removes any retry listener left over from an earlier network failure.
        findViewById<TextView>(R.id.empty_txt).setOnClickListener(null)
    }

    private fun showEmpty(text: String, image: Int) {
        // The list and the empty panel are never shown together.
        findViewById<RecyclerView>(R.id.resultList).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.empty).visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty_txt).text = text
        findViewById<ImageView>(R.id.emptyImg).setImageResource(image)
    }

    override fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }
}
