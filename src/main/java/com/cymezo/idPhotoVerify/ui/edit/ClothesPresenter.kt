/*
 * Fetches clothes through the view's httpHelper, extracts the response body and applies the shared
 * scheduler transformer. It then sends the result or the error to the view if one is still
 * attached, and the subscription is added to disposables.
 */
package com.cymezo.idPhotoVerify.ui.edit

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.ui.base.BasePresenter

class ClothesPresenter : BasePresenter<ClothesView>() {

    fun loadClothes() {
        view?.let {
            disposables.add(it.httpHelper.getClothes().map(ResponseBodyExtractor<Clothes>()).compose(ErrorHandler.getSchedulerTransformer<Clothes>()).subscribe({ result ->
                view?.showClothes(result)
            }, { e ->
                view?.showError(e)
            }))
        }
    }
}
