/*
 * Timer-tick consumer that, while the fragment's autoScroll is true, advances its current position
 * by one and smoothly scrolls the RecyclerView there.
 */
package com.cymezo.idPhotoVerify.ui.main

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.Consumer

/**
 * 自动向后滑动
 */
class AutoScrollConsumer(val view: RecyclerView, val fragment: BaseMainFragment, val list: List<*>) : Consumer<Long> {
    override fun accept(tick: Long) {
        if (fragment.autoScroll) {
            // The position is stored on the fragment, so each tick builds on the last.
            fragment.currentPosition = fragment.currentPosition + 1
            view.smoothScrollToPosition(fragment.currentPosition)
        }
    }
}
