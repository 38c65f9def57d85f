/*
 * Wraps an Observable so it runs on the schedulers that ErrorHandler supplies and shows the
 * activity's default loading indicator while it runs. The indicator appears when a subscriber
 * subscribes and is hidden once the stream completes or errors. PayHelper applies this to each
 * stream it subscribes.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class LoadingTransformer<T> (val activity: BaseActivity) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
                .compose(ErrorHandler.getSchedulerTransformer())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        activity.showLoadingDefault()
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        activity.hideProgress()
                    }
                })
    }
}
