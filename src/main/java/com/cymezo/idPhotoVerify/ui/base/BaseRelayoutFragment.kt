/*
 * Fragment that inflates base_relayout and adds a top padding from its arguments or saved state to
 * the root view group, like the linear-layout variant but without accent tinting. Its layoutParams
 * are RelativeLayout match-parent params for views added to rootGroup.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cymezo.idPhotoVerify.R

open class BaseRelayoutFragment : BaseFragment() {

    private var padding = 0
    private var type = "normal"
    var rootGroup: ViewGroup? = null
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    )

    override fun getLayoutResId(): Int = R.layout.base_relayout

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("padding", padding)
        outState.putString("type", type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing padding key or missing arguments both give 0, so saved state is consulted for
        // padding only in that case.
        padding= arguments?.getInt("padding") ?: 0
        type = arguments?.getString("type") ?: "normal"
        // Saved type always wins over the argument type when state is restored, and null falls
        // back to "normal".
        if (savedInstanceState != null) {
            if (padding == 0) {
                padding = savedInstanceState.getInt("padding", 0)
            }
            type = savedInstanceState.getString("type") ?: "normal"
        }
        // The padding adds to the layout's own top padding; without a root view, rootGroup stays
        // null.
        rootGroup = view.findViewById<ViewGroup>(R.id.root)?.also {
            it.setPadding(it.paddingLeft, it.paddingTop + padding, it.paddingRight, it.paddingBottom)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Creates the fragment through [action] and passes padding and type as its arguments.
        fun newInstance(padding: Int, type: String? = null, action: () -> BaseRelayoutFragment): BaseRelayoutFragment {
            val bundle = Bundle()
            bundle.putInt("padding", padding)
            bundle.putString("type", type)
            // The arguments bundle is set on the instance built by action, replacing any it
            // already had.
            return action().also {
                it.arguments = bundle
            }
        }
    }

}
