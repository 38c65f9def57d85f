/*
 * Runs the crop screen's background work and passes each result to the attached CropView. Each
 * operation wraps a blocking call or an HTTP call in an Observable and applies the shared
 * scheduler transformer. Each one adds its subscription to the view's disposables and sends errors
 * to a matching toast logger object. If no view is attached when a method is called, nothing is
 * started. specList is kept as a cache, so specs are fetched only while it is empty.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.CropRequest
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.util.BitmapUtils
import com.cymezo.idPhotoVerify.util.ImageLoadRequest
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable

class CropPresenter : BasePresenter<CropView>() {

    /**
     * Filled only by onSpecsLoaded; while it holds items, loadSpecs shows the list without a
     * network call.
     */
    var specList: MutableList<Spec> = mutableListOf()

    /**
     * Loads the bitmap inside fromCallable, so the blocking load runs when subscribed rather than
     * when this method is called.
     */
    fun loadBitmapFromUrl(url: String) {
        view?.disposables?.add(
                Observable.fromCallable {
                    ImageLoadRequest.loadBitmap(url)
                }
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .doOnSubscribe {
                            view?.showProgress()
                        }
                        .doOnTerminate {
                            view?.hideProgress()
                        }
                        .subscribe({
                            view?.showBitmap(it)
                        }, UrlErrorLogger)
        )

    }

    fun loadSpecs() {
        // An empty list, whether never loaded or loaded empty, triggers a new request on each
        // call.
        if (specList.isEmpty()) {
            view?.let {
                it.disposables.add(it.httpHelper.getSpecs(AppConfig.instance.specsRequest())
                        .map(ResponseBodyExtractor())
                        .compose(ErrorHandler.getSchedulerTransformer())
                        .doOnSubscribe { view?.showMessage("") }
                        .doOnTerminate { view?.hideProgress() }
                        .subscribe({
                            onSpecsLoaded(it)
                        }, SpecsErrorLogger))
            }
        } else {
            view?.showSpecList()
        }
    }

    private fun onSpecsLoaded(specs: Specs) {
                        // Clearing first keeps a repeated load from appending duplicates; a null
                        // result makes the !! throw here.
                        specList.clear()
                        specList.addAll(specs.result!!)
        // An empty response still reaches showSpecList below, after a short toast.
        if (specList.isEmpty()) {
            ToastUtils.showShort("服务器返回首页热搜列表为空")
        }
        view?.showSpecList()

    }

    /**
     * Sends the crop request and, on success, passes the fee and order id from the response to the
     * view.
     */
    fun cropImage(request: CropRequest) {
        view?.also {
            it.disposables.add(it.httpHelper.crop(request)
                    .map(ResponseBodyExtractor())
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe { view?.showProgress() }
                    .doOnTerminate { view?.hideProgress() }
                    .subscribe({
                        // Both fields are read through !!, so a response with a null result fails
                        // inside this callback.
                        view?.showPaymentInfo(it.result!!.fee, it.result!!.orderId)
                    }, CropErrorLogger)
            )
        }
    }

    /**
     * Compresses the bitmap toward sizeKb without going below minQuality, then passes the
     * resulting quality to ImageChecker.detectcrop.
     */
    fun checkQuality(bitmap: Bitmap, sizeKb: Int, minQuality: Int) {
        view?.also {
            it.disposables.add(Observable.fromCallable {
                BitmapUtils.compressToTargetSize(bitmap, sizeKb, minQuality)
            }
                    .compose(ErrorHandler.getSchedulerTransformer())
                    .doOnSubscribe { }
                    .doOnTerminate { }
                    .subscribe({ quality ->
                        view?.let { cropView -> ImageChecker.detectcrop(cropView, bitmap, quality) }
                    }, BitmapErrorLogger)
            )
        }
    }
}
