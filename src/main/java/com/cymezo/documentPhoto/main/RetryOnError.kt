package com.cymezo.documentPhoto.main

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class RetryOnError : Function<Observable<Throwable>, ObservableSource<*>> {

    private var attempts = 0

    override fun apply(errors: Observable<Throwable>) = errors.flatMap {
        // Waits 5 seconds and resubscribes, at most 30 times (about 150 s). The count is never
        // reset here. Other errors end the stream.
        if (it.message == "482" && attempts < 30) {
            attempts++
            Observable.timer(5, TimeUnit.SECONDS)
        } else {
            Observable.error<Long>(it)
        }
    }
}
