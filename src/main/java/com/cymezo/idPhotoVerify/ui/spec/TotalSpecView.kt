/*
 * Callbacks the presenter uses to show spec groups, a single spec, or their errors.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface TotalSpecView : BaseView {

    fun showGroupsError()
    fun showSpec(t: Spec)

    fun showSpecError()

    fun showGroups()
}
