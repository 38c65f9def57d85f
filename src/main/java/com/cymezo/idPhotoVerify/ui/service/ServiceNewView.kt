/*
 * Swaps two hooks of ServiceView: the layout that set() inflates and the adapter built when the
 * FAQ list arrives. The rest of set() runs unchanged, so this layout needs every view id that
 * set() looks up.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.util.AttributeSet
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.ui.base.BaseListAdapter

/**
 * ServiceView in the newer design: its own layout and FAQ rows.
 */
class ServiceNewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ServiceView(context, attrs, defStyleAttr) {

    override val layoutId: Int = R.layout.view_service_new

    override fun createFaqAdapter(faqs: List<Faq>): BaseListAdapter<Faq> = NewFaqAdapter(context, faqs)
}
