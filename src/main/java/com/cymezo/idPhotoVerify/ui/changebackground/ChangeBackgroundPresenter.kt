/*
 * Runs two network requests for the change-background screen and reports their results to the
 * attached view. changeBackground sends an image key and passes the result's payload to
 * onBackgroundChanged. confirmOrder sends an order request and passes the confirmed order to
 * onOrderConfirmed. Both do nothing when no view is attached, show the default loading indicator
 * on subscribe, hide it when the stream completes or fails, and report errors only as a toast.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ImageKey
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

class ChangeBackgroundPresenter : BasePresenter<ChangeBackgroundView>() {

    fun changeBackground(imageKey: String) {
        this.view?.apply {
            // the request is tied to the view's own disposables
            disposables.add(httpHelper.changeBackground(ImageKey(imageKey))
                .map(ResponseBodyExtractor()).compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { this@ChangeBackgroundPresenter.view?.showLoadingDefault() }
                .doOnTerminate { this@ChangeBackgroundPresenter.view?.hideProgress() }
                .subscribe({
                    // A null result throws here, and RxJava's lambda observer passes that
                    // exception to ChangeBackgroundErrorHandler, so it shows as a toast.
                    this@ChangeBackgroundPresenter.view?.onBackgroundChanged(it.result!!)
                }, ChangeBackgroundErrorHandler()))
        }
    }

    fun confirmOrder(request: ConfirmOrderRequest) {
        this.view?.apply {
            // the request is tied to the presenter's disposables
            this@ChangeBackgroundPresenter.disposables.add(httpHelper.createEleOrder(request)
                .map(ResponseBodyExtractor()).compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe { this@ChangeBackgroundPresenter.view?.showLoadingDefault() }
                .doOnTerminate { this@ChangeBackgroundPresenter.view?.hideProgress() }
                .subscribe({
                    this@ChangeBackgroundPresenter.view?.onOrderConfirmed(it)
                }, ConfirmOrderErrorHandler()))
        }
    }

    /**
     * Only shows a toast, so after a failed order the view gets no callback beyond the hidden
     * progress.
     */
    private class ConfirmOrderErrorHandler : Consumer<Throwable> {
        /**
         * Declared so Java callers see the checked exception that Consumer.accept allows.
         */
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            ToastUtils.showError(e)
        }
    }

    private class ChangeBackgroundErrorHandler : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            ToastUtils.showError(e)
        }
    }
}
