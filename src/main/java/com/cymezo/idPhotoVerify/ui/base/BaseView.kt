/*
 * Contract that screens implement for presenters: shared Gson, two HTTP service handles, a
 * context, a disposables container and message, progress and error calls. Here apiService is typed
 * OssService, while httpHelper and getApi return the ApiService.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import androidx.annotation.StringRes
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.OssService
import io.reactivex.disposables.CompositeDisposable

interface BaseView {

    val gson: Gson

    val apiService: OssService

    val httpHelper: ApiService

    fun getApi(): ApiService = httpHelper

    val context2: Context

    fun showLoadingDefault()

    fun showProgress() = showLoadingDefault()

    /**
     * This overload shows the text as a message rather than a loading indicator.
     */
    fun showProgress(text: String) = showMessage(text)

    val disposables: CompositeDisposable

    /**
     * Alias for disposables, so both names reach the same container.
     */
    val compositeDisposable: CompositeDisposable get() = disposables

    fun handleError(e: Throwable)

    fun showMessageRes(@StringRes res: Int)

    fun showMessage(text: String)

    fun hideProgress()
}
