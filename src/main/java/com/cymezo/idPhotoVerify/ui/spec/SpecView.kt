/*
 * Declares what a spec screen must handle: showing file sizes, search tags, spec names and one
 * spec's details, plus switching among loading, progress, retry, no-result and toast states.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseView

/**
 * Spec View 接口
 */
interface SpecView : BaseView {

    fun showFileSizes(fileSizes: List<String>)

    fun showSearchTags(searchTags: List<String>)

    fun showSpecDetail(spec: Spec)

    fun showSpecNames(spec: List<String>)

    fun clearSearch()

    fun showLoading()

    override fun showProgress()

    fun showRetry()

    fun hideLoading()

    fun showNoResults()

    fun showToast(msg: String)
}
