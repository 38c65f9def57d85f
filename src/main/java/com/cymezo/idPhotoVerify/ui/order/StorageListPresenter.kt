package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable

/**
 * Loads the user's orders into orderList and cancels (deletes) orders on the server.
 */
class StorageListPresenter : BasePresenter<OrderListView>() {

    /**
     * One list for the presenter's life: the adapter keeps this reference, so it is refilled in
     * place.
     */
    val orderList: MutableList<Order> = ArrayList()

    /** When set, the view's autosave runs once after the next successful load. */
    var autosave = false

    fun loadOrders() {
        val current = view ?: return
        disposables.add(current.httpHelper.getMultiBackOrder()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe { view?.showProgress() }
            .doOnTerminate { view?.showMergeLayout() }
            .subscribe({ result ->
                orderList.clear()
                result.result?.let { orderList.addAll(it) }
                view?.refresh()
                if (orderList.isEmpty()) view?.hideNetMergeLayout() else view?.hideMergeLayout()
                if (autosave) {
                    autosave = false
                    view?.autosave()
                }
            }, {
                view?.requestFail()
            }))
    }

    /**
     * Deletes the orders one after another, then reloads the list, also after a failure.
     */
    fun deleteOrders(orders: List<Order>) {
        val current = view ?: return
        disposables.add(Observable.fromIterable(orders)
            .concatMap { current.httpHelper.deleteOrder(it.orderId).map(ResponseBodyExtractor<BaseResponse>()) }
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnSubscribe { view?.showProgress() }
            .doOnTerminate { view?.showMergeLayout() }
            .subscribe({}, {
                ToastUtils.showError(it)
                loadOrders()
            }, {
                loadOrders()
            }))
    }
}
