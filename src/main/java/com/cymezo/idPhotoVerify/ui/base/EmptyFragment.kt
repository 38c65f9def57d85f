/*
 * Fragment that adds an EmptyView, set up with the host activity, to the relative-layout root. It
 * runs after super.onActivityCreated, because that call stores the activity it uses.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.os.Bundle

class EmptyFragment : BaseRelayoutFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rootGroup?.apply {
            addView(EmptyView(activity).also {
                it.set(activity)
            }, this@EmptyFragment.layoutParams)
        }
    }
}
