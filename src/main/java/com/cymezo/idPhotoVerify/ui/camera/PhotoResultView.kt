/*
 * View contract for ResultPresenter: showResult receives the response, and showLoadError is called
 * on any failure.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.model.http.BackResponse
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface PhotoResultView : BaseView {

    fun showResult(backBody: BackResponse)

    fun showLoadError()
}
