/*
 * Callbacks the change-background presenter calls on success: one with the confirmed order, one
 * with the changed background.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface ChangeBackgroundView : BaseView {
    fun onOrderConfirmed(confirmedOrder: ConfirmedOrder)

    fun onBackgroundChanged(changeBackground: ChangeBackground)
}
