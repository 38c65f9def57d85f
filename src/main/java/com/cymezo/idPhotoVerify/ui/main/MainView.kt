/*
 * Extends BaseView with the calls that hand spec and ad lists to the main screen and switch its
 * loading indicator.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseView

interface MainView : BaseView {
    fun showSpecs(spec: List<Spec>)
    fun hideLoading2()
    fun showLoading()
    fun showAds(ads: List<Ad>)
}
