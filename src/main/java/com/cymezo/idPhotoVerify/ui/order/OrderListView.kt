package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseView
import io.reactivex.disposables.CompositeDisposable

/**
 * Implemented by the order list screens; StorageListPresenter and the order adapters report to it.
 */
interface OrderListView : BaseView {

    /** Pays an unpaid order through the Huawei in-app purchase. */
    fun lauchHuawei(orderid: String)

    /** Orders were loaded: the empty view goes away. */
    fun hideMergeLayout()

    /** A request ended: the loading indicator goes away. */
    fun showMergeLayout()

    /** The order list changed in place. */
    fun refresh()

    fun selectCheckbox(flag: Boolean)

    /** Called once after the first load when the screen was opened with "autosave". */
    fun autosave()

    fun launchExtractActivity(order: Order)

    fun launchPrintActivity(order: Order)

    /** Asks before cancelling (deleting) the orders. */
    fun deleteOrder(orderList: List<Order>)

    /** Loaded, and there is no order. */
    fun hideNetMergeLayout()

    /** Loading the orders failed. */
    fun requestFail()

    // The adapters' names for the members above.
    fun selectOrders(orders: List<Order>) = deleteOrder(orders)

    fun previewOrders(orders: List<Order>) = deleteOrder(orders)

    fun showOrders(orders: List<Order>) = deleteOrder(orders)

    fun cancelOrder(order: Order) = launchExtractActivity(order)

    fun saveOrderPhoto(order: Order) = launchExtractActivity(order)

    fun payOrder(order: Order) = launchPrintActivity(order)

    fun commitOrderId(orderId: String) = lauchHuawei(orderId)

    /** The disposables of the row image loads. */
    val imageLoaderContext: CompositeDisposable get() = disposables

    val hostContext: CompositeDisposable get() = disposables
}
