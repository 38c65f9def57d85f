package com.cymezo.idPhotoVerify.util

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class RetryDelay(private val ref: Ref.IntRef) : Function<Observable<Throwable>, ObservableSource<*>> {

    //状态码为482时每5秒重试一次，计数到30为止
    override fun apply(errors: Observable<Throwable>): Observable<Long> {
        // Each timer emission resubscribes the upstream, and passing the error on stops retrying.
        // With ref starting at 1, this allows at most 29 retries 5 s apart, about 145 s.
        return errors.flatMap { throwable ->
            if (throwable.message == "482" && ref.element<30) {
                ref.element++

                Observable.timer(5, TimeUnit.SECONDS)
            } else {
                Observable.error(throwable)
            }
        }
    }

}
