/*
 * Fragment that inflates base_layout and adds an extra top padding to its root view group. Padding
 * and type come from the arguments that newInstance writes, with saved state filling in on
 * restore. A type of "accent" also colours the toolbar with the accent colour and turns the title
 * white. Subclasses can add views to rootGroup using the match-parent layoutParams.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.getColorCompat

open class BaseLayoutFragment : BaseFragment() {
    private var padding = 0
    private var type = "normal"
    var rootGroup: ViewGroup? = null
    val layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    )

    override fun getLayoutResId(): Int = R.layout.base_layout

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("padding", padding)
        outState.putString("type", type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, and null arguments also give 0.
        padding= arguments?.getInt("padding") ?: 0
        type = arguments?.getString("type") ?: "normal"
        // On restore, saved padding is used only when the arguments gave 0, but saved type always
        // replaces the argument type, and a null saved type becomes "normal".
        if (savedInstanceState != null) {
            if (padding == 0) {
                padding = savedInstanceState.getInt("padding", 0)
            }
            type = savedInstanceState.getString("type") ?: "normal"
        }
        // The padding is added to the root's existing top padding: an existing 8 plus an argument
        // of 24 gives 32. A missing root leaves rootGroup null.
        rootGroup = view.findViewById<ViewGroup>(R.id.root)?.also {
            it.setPadding(it.paddingLeft, it.paddingTop + padding, it.paddingRight, it.paddingBottom)
        }
        // Both lookups here are used without null checks, so an accent layout must contain a
        // toolbar and a titleView.
        if (type == "accent") {
            requireView().findViewById<Toolbar>(R.id.toolbar).background =
                ColorDrawable(requireContext().getColorCompat(R.color.colorAccent))
            requireView().findViewById<TextView>(R.id.titleView).setTextColor(requireContext().getColorCompat(R.color.white))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Creates the fragment through [action] and passes padding and type as its arguments.
        fun newInstance(padding: Int, type: String? = null, action: () -> BaseLayoutFragment): BaseLayoutFragment {
            val bundle = Bundle()
            bundle.putInt("padding", padding)
            bundle.putString("type", type)
            // The bundle is set on whatever fragment action returns and replaces any arguments it
            // already had.
            return action().also {
                it.arguments = bundle
            }
        }
    }
}
