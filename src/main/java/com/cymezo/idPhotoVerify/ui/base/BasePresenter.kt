/*
 * Presenter base that holds its view from attachView until detachView and keeps subscriptions in a
 * lazily rebuilt container.
 */
package com.cymezo.idPhotoVerify.ui.base

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<V : BaseView> {
    protected var view: V? = null

    private var compositeDisposable: CompositeDisposable? = null

    protected val disposables: CompositeDisposable
        get() {
            if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
                compositeDisposable = CompositeDisposable()
            }
            return compositeDisposable!!
        }

    open fun attachView(view: V) {
        this.view = view
    }

    /** Hook run after attachView; presenters that load on attach leave it empty. */
    open fun start() {}

    /**
     * Disposal runs before the view is cleared; after a later attach, the disposables getter
     * builds a fresh container.
     */
    open fun detachView() {
        clearDisposables()
        this.view = null
    }

    private fun clearDisposables() {
        compositeDisposable?.dispose()
    }

}
