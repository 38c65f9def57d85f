/*
 * The three outcomes PayHelper reports to its result listener.
 */
package com.cymezo.idPhotoVerify.ui.pay

sealed class PayResultState {
    val instance: PayResultState get() = this
    object Success: PayResultState()
    object Failure: PayResultState()
    object Cancelled: PayResultState()
}
