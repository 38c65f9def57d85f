/*
 * Turns an AlgorithmResult into a one-item stream on success or a failing stream otherwise, for
 * use with flatMap.
 */
package com.cymezo.documentPhoto.main

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.util.LogHelper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object CheckAlgorithmResult : Function<AlgorithmResult, ObservableSource<AlgorithmResult>> {
    override fun apply(it: AlgorithmResult): ObservableSource<AlgorithmResult> {
        LogHelper.instance.logAndroid(Gson().toJson("ssss" + it))
        // Success needs both code 200 and a null error, so a 200 that carries any error text still
        // fails.
        return if (it.code == 200 && it.error == null) {
            Observable.just(it)
        } else if (it.code == 482 || it.error?.contains("制作") == true) {
            Observable.error(Throwable(it.code.toString()))
        } else {
            Observable.error(Throwable(it.error))
        }
    }
}
