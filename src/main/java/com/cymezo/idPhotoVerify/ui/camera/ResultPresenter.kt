/*
 * Fetches the back response through the view's httpHelper and gives its extracted body to the
 * view, or calls showLoadError if the request fails.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.ui.base.BasePresenter

class ResultPresenter : BasePresenter<PhotoResultView>() {

  fun loadResult() {
    // Does nothing if no view is attached.
    view?.let { view ->
      val disposable = view.httpHelper.getBackResponse()
          .map(ResponseBodyExtractor())
          .compose(ErrorHandler.getSchedulerTransformer())
          .subscribe({ result ->
            this.view?.showResult(result)
          }, {
        // Reads this.view again here, so a view cleared before the reply gets no call.
        this.view?.showLoadError()
      })
      disposables.add(disposable)
    }
  }
}
