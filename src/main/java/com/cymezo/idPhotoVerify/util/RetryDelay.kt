package com.cymezo.idPhotoVerify.util

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class RetryDelay : Function<Observable<Throwable>, ObservableSource<*>> {

    private var attempts = 1

    //状态码为482时每5秒重试一次，计数到30为止
    override fun apply(errors: Observable<Throwable>): Observable<Long> {
        // Each timer emission resubscribes the upstream, and passing the error on stops retrying.
        // With attempts starting at 1, this allows at most 29 retries 5 s apart, about 145 s.
        return errors.flatMap { throwable ->
            if (throwable.message == "482" && attempts<30) {
                attempts++

                Observable.timer(5, TimeUnit.SECONDS)
            } else {
                Observable.error(throwable)
            }
        }
    }

}
