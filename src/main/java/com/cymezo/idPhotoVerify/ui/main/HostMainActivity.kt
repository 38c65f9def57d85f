/*
 * Provides the base for a tabbed main screen, where a subclass supplies the tab icons, names and
 * fragments, and this class wires them into a view pager and tab strip. The pager is built only
 * once the root view first receives window insets, because addFragments is given the top system
 * inset. As the pager scrolls, its fractional position cross-fades each tab's selected and
 * unselected icons and blends its text color. The config's photoType controls swiping, the
 * offscreen limit and a spec shortcut. Other screens can steer the current page through intent
 * extras or through pendingPage.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.ui.base.TabItem
import com.cymezo.idPhotoVerify.ui.base.TitledFragmentAdapter
import com.cymezo.idPhotoVerify.ui.order.NewOrderSelectFragment
import com.cymezo.idPhotoVerify.ui.order.OrderSelectFragment
import com.cymezo.idPhotoVerify.ui.spec.TotalSpecActivity
import com.cymezo.idPhotoVerify.util.LoginHelper
import com.cymezo.idPhotoVerify.view.NoScrollViewPager
import kotlin.math.abs

abstract class HostMainActivity : BaseMainActivity() {
    companion object {
        /**
         * Read and cleared in onResume, and only the value 1 changes the page.
         */
        var pendingPage: Int? = null
    }

    override fun getViewId(): Int = R.layout.activity_main_constraint
    /**
     * Always 0, so it is both the starting page and the fallback target in onNewIntent.
     */
    private val selectedPage: Int = 0

    private var colorSelected = 0
    private var colorUnselected = 0

    /**
     * Holds page index plus scroll offset; for example, 1.25 means a quarter of the way from page
     * 1 to page 2.
     */
    private var realPosition = 0f

    /**
     * These lists are indexed by tab position, and names.size sets the page count, so selected,
     * unselected and fragments need at least that many entries.
     */
    protected open val selected = emptyList<Int>()
    protected open val unselected = emptyList<Int>()
    protected open val names = emptyList<String>()
    private val tabItems = mutableListOf<TabItem>()
    protected val fragments = mutableListOf<BaseFragment>()

    /**
     * Receives the top system window inset in pixels and must fill fragments before setupViewPager
     * reads them.
     */
    protected abstract fun addFragments(top: Int)

    @SuppressLint("InflateParams")
    private fun initTabItem(index: Int, tab: TabLayout.Tab) {
        val view = LayoutInflater.from(this@HostMainActivity).inflate(R.layout.main_tab_item, null)
        val selected = view.findViewById<ImageView>(R.id.selected)
        val unselected = view.findViewById<ImageView>(R.id.unselected)
        val text = view.findViewById<TextView>(R.id.text)
        // tabItems is appended in tab order, which setTabColors relies on when it matches list
        // index to page index.
        tabItems.add(TabItem(selected, unselected, text))
        tab.customView = view

        selected.setImageResource(this.selected[index])
        selected.alpha = if (index == selectedPage) 1f else 0f

        unselected.setImageResource(this.unselected[index])
        unselected.alpha = if (index == selectedPage) 0f else 1f

        text.text = names[index]
        text.setTextColor(transColor(if (index == selectedPage) 1f else 0f))
    }

    private fun setTabColors(realPosition: Float) {
        for (index in tabItems.indices) {
            val tabItem = tabItems[index]
            // Tabs within one page of realPosition are blended. At 1.25, tab 1 gets selected alpha
            // 0.75 and tab 2 gets 0.25, while tab 0 (offset 1.25) falls to the fully unselected
            // branch.
            when (val positionOff = abs(index - realPosition)) {
                in 0f..1f -> {
                    tabItem.unselectedView.alpha = positionOff
                    tabItem.selectedView.alpha = 1 - positionOff
                    tabItem.textView.setTextColor(transColor(1 - positionOff))
                }
                else -> {
                    tabItem.unselectedView.alpha = 1f
                    tabItem.selectedView.alpha = 0f
                    tabItem.textView.setTextColor(transColor(0f))
                }
            }
        }
    }

    // Blends from the unselected color (alpha 0) to the selected color (alpha 1)
    private fun transColor(alpha: Float): Int = ColorUtils.blendARGB(colorUnselected, colorSelected, alpha)

    @SuppressLint("WrongConstant")
    private fun setupViewPager() {
        val adapter = TitledFragmentAdapter(supportFragmentManager)
        for (index in names.indices) {
            adapter.addFragment(fragments[index], names[index])
        }
        // When photoType contains DOCUMENT_PHOTO, swiping is disabled, so pages change only
        // through tab taps or code.
        if (AppConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
            findViewById<NoScrollViewPager>(R.id.viewpager).setScroll(false)
        } else {
            findViewById<NoScrollViewPager>(R.id.viewpager).setScroll(true)
        }
        if (AppConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
            findViewById<NoScrollViewPager>(R.id.viewpager).offscreenPageLimit = 1
        }
        findViewById<NoScrollViewPager>(R.id.viewpager).adapter = adapter
        // setupWithViewPager creates the tabs from the adapter's titles, so the custom views can
        // only be attached after this call.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.viewpager))

        for (index in 0 until adapter.count) {
            findViewById<TabLayout>(R.id.tabs).getTabAt(index)?.let {
                initTabItem(index, it)
                // With DOCUMENT_PHOTO, the third tab's custom view also opens TotalSpecActivity on
                // click.
                if (index == 2 && AppConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
                    it.customView?.setOnClickListener {
                        simpleStart(TotalSpecActivity::class.java)
                    }
                }
            }
        }
        findViewById<NoScrollViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // Every scroll callback recolors all tabs, so the colors follow the finger
                    // during a swipe.
                    realPosition = position + positionOffset
                    setTabColors(realPosition)
                }
            })
        // Tabs start in the selectedPage state through initTabItem, so the colors are already
        // correct before any scroll callback fires.
        findViewById<NoScrollViewPager>(R.id.viewpager).currentItem = selectedPage
    }

    override fun initEvent() {}

    // ActivityResult related
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // LoginHelper sees the result first, before the superclass handles it.
        LoginHelper.instance.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back from any later page returns to page 0 with animation, and only back from page 0
        // closes the activity.
        if (findViewById<NoScrollViewPager>(R.id.viewpager).currentItem == 0) {
            finish()
        } else {
            findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(0, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The colors must be set here, before the insets listener runs setupViewPager, because
        // initTabItem blends between them.
        colorUnselected = resources.getColor(R.color.Text_3)
        colorSelected = resources.getColor(R.color.main_item_color)

        // The listener can run on every insets dispatch. The empty check builds the pager only
        // once, provided addFragments adds at least one fragment.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<CoordinatorLayout>(R.id.root)) { _, insets ->
            if (fragments.isEmpty()) {
                addFragments(insets.systemWindowInsetTop)
                setupViewPager()
            }
            // Consumes the system window insets so child views do not apply them again.
            insets.consumeSystemWindowInsets()
        }
        if (AppConfig.config.photoType.contains("DOCUMENT_PHOTO")) {
            findViewById<ImageView>(R.id.totalSpec).visibility = View.VISIBLE
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.getBooleanExtra("from orders", false)) {
                // With "scroll" set, the target is page 1 for PRODUCTION_DOCUMENT and page 0 for
                // every other photoType.
                if (intent.getBooleanExtra("scroll", false)) {
                    if (AppConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
                        findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(1, true)
                    } else {
                        findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(0, true)
                    }
                } else {
                    // Looks for OrderSelectFragment first and then NewOrderSelectFragment. If
                    // neither is present, it returns to selectedPage.
                    var currentIndex = fragments.indexOfFirst { it is OrderSelectFragment }
                    if (currentIndex == -1) {
                        currentIndex = fragments.indexOfFirst { it is NewOrderSelectFragment }
                    }
                    if (currentIndex != -1) {
                        findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(
                            currentIndex,
                            true
                        )
                    } else {
                        findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(
                            selectedPage,
                            true
                        )
                    }
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Only a pending value of 1 moves the pager, without animation. Any value is cleared so
        // that it acts at most once.
        if (pendingPage != null) {
            when (pendingPage) {
                1 -> findViewById<NoScrollViewPager>(R.id.viewpager).setCurrentItem(1)
                else -> {
                }
            }
            pendingPage = null
        }
    }
}
