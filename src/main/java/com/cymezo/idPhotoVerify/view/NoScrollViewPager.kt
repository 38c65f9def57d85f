/*
 * With canScroll false both methods return false, so the pager neither drags pages nor takes
 * touches from its children.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping between pages can be turned off; setCurrentItem still works.
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * True by default; only setScroll changes it.
     */
    private var canScroll = true

    fun setScroll(scroll: Boolean) {
        canScroll = scroll
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return canScroll && super.onInterceptTouchEvent(ev)
    }
}
