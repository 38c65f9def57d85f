package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import androidx.annotation.StringRes
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.ApiService2
import io.reactivex.disposables.CompositeDisposable

/**
 * Contract shared by screens so presenters reach services, disposables, loading, errors and
 * messages without knowing the concrete host.
 */
interface BaseView {

    fun getGson(): Gson

    fun getApiService(): ApiService2

    fun getHttpHelper(): ApiService

    fun getContext2(): Context

    fun showLoadingDefault()

    fun getDisposables(): CompositeDisposable

    fun handleError(e: Throwable)

    fun showMessageRes(@StringRes res: Int)

    fun showMessage(text: String)

    fun hideProgress()
}
