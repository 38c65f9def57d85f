/*
 * Sorts a polled task result. Code 200 with no error passes on. Code 482, or an error containing
 * 制作, becomes an error whose message is the code, for RetryDelay to judge. Anything else fails
 * with the result's error text. Each result is logged first.
 */
package com.cymezo.idPhotoVerify.util

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object ResponseFilter : Function<AlgorithmResult, Observable<AlgorithmResult>> {
    override fun apply(response: AlgorithmResult): Observable<AlgorithmResult> {
        LogHelper.instance.logAndroid(Gson().toJson("ssss" + response))
        return when {
            response.code == 200 && response.error == null -> Observable.just(response)
            response.code == 482 ||(response.error!=null&&response.error!!.contains("制作")) -> {
                //仍在制作中，以状态码作为错误信息交给重试处理
                Observable.error(Throwable(response.code.toString()))
            }
            else -> Observable.error(Throwable(response.error))
        }
    }
}
