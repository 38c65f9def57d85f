package com.cymezo.documentPhoto.main

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class RetryOnError(private val counter: Ref.IntRef) : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(errors: Observable<Throwable>) = errors.flatMap {
        // Waits 5 seconds and resubscribes, at most 30 times (about 150 s). The counter is shared
        // and never reset here. Other errors end the stream.
        if (it.message == "482" && counter.element < 30) {
            counter.element++
            Observable.timer(5, TimeUnit.SECONDS)
        } else {
            Observable.error<Long>(it)
        }
    }
}
