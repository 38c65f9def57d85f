/*
 * Holds a list of views and switches them so that only the chosen one stays visible and the rest
 * become GONE.
 */
package com.cymezo.idPhotoVerify.util

import android.view.View

class ViewToggler {
    private val views: MutableList<View> = mutableListOf()

    fun addView(view: View) {
        views.add(view)
    }

    fun removeView(view: View) {
        views.remove(view)
    }

    fun clear() {
        views.clear()
    }

    /**
     * Find view to show, hides others and returns view to show
     */
    fun showOnly(view: View): View? {
        // Matching uses equals. A view not in the list leaves every listed view GONE and returns
        // null.
        var toShow: View? = null
        for (itemView in views) {
            if (view == itemView) {
                toShow = itemView
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
            }
        }
        return toShow
    }

    /**
     * Returns the last visible view in insertion order, or null when none is visible.
     */
    fun findVisible(): View? {
        return views.findLast { it.visibility == View.VISIBLE }
    }

}
