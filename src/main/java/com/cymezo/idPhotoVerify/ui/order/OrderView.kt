/*
 * Callbacks through which order-screen logic pushes state to the UI: photo URLs, the spec, loading
 * and refresh signals, messages, and print results.
 */
package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface OrderView : BaseView {

    fun showUrls(photoList: List<String>)

    fun showSpec(spec: Spec)

    fun showLoading()

    fun hideLoading()

    fun onDataLoaded()

    fun onRefresh()

    fun showMessage2(msg: String)

    /**
     * Passes along the number of selected items and the chosen order with the print response.
     */
    fun showPrintResult(printResponse: PrintResponse, selectCount: Int, selectedOrder: Order)


}
