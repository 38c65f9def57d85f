/*
 * Rescales every laid-out child after each layout pass and each scroll, so the zoom follows the
 * list as it moves. zoomChildren compares each child's centre along the layout's orientation with
 * the middle of the RecyclerView and turns that distance into one scale for both axes.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Carousel layout: the item at the centre is shown full size, the others shrink with their distance
 * from it (down to 80%).
 */
class ZoomManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Layout runs first, so the decorated positions read in zoomChildren are the final ones.
        super.onLayoutChildren(recycler, state)
        zoomChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // The amount super actually scrolled is returned unchanged; the zoom only changes how
        // children are drawn, not where they sit.
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        zoomChildren()
        return scrolled
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        zoomChildren()
        return scrolled
    }

    private fun zoomChildren() {
        val horizontal = orientation == HORIZONTAL
        val centre = (if (horizontal) width else height) / 2f
        // Width or height is still 0 before measuring, and the division below needs a non-zero
        // centre.
        if (centre == 0f) return
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childCentre = if (horizontal) {
                (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            } else {
                (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            }
            // The distance is a fraction of half the extent, capped at 1. With width 1000 the
            // centre is 500: a child centred at 750 gives 0.5 and scale 0.9, and one at 1200 gives
            // 700/500, capped to 1, so scale 0.8.
            val distance = Math.min(1f, Math.abs(centre - childCentre) / centre)
            val scale = 1f - 0.2f * distance
            child.scaleX = scale
            child.scaleY = scale
        }
    }
}
