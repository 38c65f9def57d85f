/*
 * Sends a photo check request and routes the outcome to the attached DetectView. checkPhoto
 * unwraps the response body, applies the shared scheduler transformer and keeps the subscription
 * in the view's compositeDisposable.
 */
package com.cymezo.idPhotoVerify.ui.detection

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.CheckRequest
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.functions.Consumer

class DetectPresenter : BasePresenter<DetectView>() {
    fun checkPhoto(photoType: Int, imageKey: String) {
        // Nothing is sent when no view is attached. Callbacks re-read view, so a view detached
        // mid-request gets no result.
        view?.let { baseView ->
            baseView.compositeDisposable.add(
                baseView.httpHelper.check(CheckRequest(photoType, imageKey))
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe { view?.showMessage("检测中……") }
                    .doOnTerminate { view?.hideProgress() }
                    .subscribe({ checkPhotoResult ->
                        view?.showResult(checkPhotoResult)
                    }, ErrorLogger)
            )
        }
    }

    /**
     * Errors only show a toast.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.instance.showError(t)
        }
    }
}
