/*
 * Drives account linking against ApiService: WeChat-code and QQ openid logins, logout and account
 * info fetches. Each runs as an RxJava chain that maps the body through ResponseBodyExtractor and
 * applies ErrorHandler's scheduler transformer. Results go to one AccountListener and BaseView,
 * which attach sets and detach clears. They are read when a request completes, so a late
 * completion reaches whatever is attached then, or nothing after detach. A login whose body code
 * is 200 leads to an info fetch that stores the result in info and reports it through
 * onInfoLoaded.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.ErrorHandler
import com.cymezo.idPhotoVerify.http.ResponseBodyExtractor
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginRequest
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.LoginWechatRequest
import com.cymezo.idPhotoVerify.ui.base.BaseView
import io.reactivex.disposables.CompositeDisposable

/**
 * Action related to OpenID, unbind, account.
 *
 */
class AccountPresenter(private val networkService: ApiService) {

    /**
     * Both stay null until attach. Every callback uses a safe call, so completions with nothing
     * attached are dropped.
     */
    private var listener: AccountListener? = null
    private var view: BaseView? = null
    var info: Info? = null
        set(value) {
            field = value
        }

    /**
     * Kotlin already gives the info property a JVM getter named getInfo, so this function needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("infoFn")
    fun getInfo(): Info? = info

    interface AccountListener {
        fun onLoginSuccess(result: LoginResult)

        fun onInfoLoaded(type: Int, info: Info?)

        fun onLogoutSuccess() {}

        /** Fail to fetch account info after login. */
        fun onUnbound()

        /** Fail to fetch account info.  */
        fun onUnbindError()

        fun onRequestStarted() {}

        fun onError(throwable: Throwable)
    }

    private val disposables = CompositeDisposable()

    private val isTokenEmpty: Boolean
        get() = UserSession.instance.credential.isNullOrEmpty()


    /**
     * Synchronized together with detach so their field writes don't interleave. A second attach
     * replaces the previous pair.
     */
    @Synchronized
    fun attach(listener: AccountListener, view: BaseView) {
        this.listener = listener
        this.view = view
    }

    // Other names screens use for attach and detach.
    fun attachView(listener: AccountListener, view: BaseView) = attach(listener, view)

    fun setListener(listener: AccountListener, view: BaseView) = attach(listener, view)

    fun registerListener(listener: AccountListener, view: BaseView) = attach(listener, view)

    fun unbindAccountListener(listener: AccountListener, view: BaseView) = detach(listener, view)

    fun clearListener(listener: AccountListener, view: BaseView) = detach(listener, view)

    fun unregisterListener(listener: AccountListener, view: BaseView) = detach(listener, view)

    /**
     * On failure, reports onUnbindError and then onError. On success, stores info and reports type
     * 0.
     */
    fun fetchUserInfo() {
        networkService
            .getOAuthInfo()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({ info ->
                this@AccountPresenter.view?.hideProgress()
                this@AccountPresenter.info = info
                listener?.onInfoLoaded(0, info)
            }, { error ->
                this@AccountPresenter.view?.hideProgress()
                listener?.onUnbindError()
                listener?.onError(error)
            })
    }

    /**
     * Clears each field only if it still holds the given object, so a late detach from an old
     * screen keeps a newer one. Example: attach(A, vA), attach(B, vB), detach(A, vA) keeps B and
     * vB.
     */
    @Synchronized
    fun detach(listener: AccountListener, view: BaseView) {
        if (this.listener == listener) {
            this.listener = null
        }

        if (this.view == view) {
            this.view = null
        }
    }

    fun unbindWechat(credential: String) {
        // Progress is hidden here only on the error path, or later by the info fetch that follows
        // a successful logout.
        view?.showMessage("正在取消账户关联")

        networkService
            .logout()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({
                // Uses the default type 0; a failure of this fetch reports only onError.
                fetchInfo()
            }, { error ->
                view?.hideProgress()
                listener?.onError(error)
            })
    }

    fun unbindAccount() {
        view?.showMessage("正在取消账户关联")

        // Unlike unbindWechat, hides progress on both success and error via doOnTerminate. It then
        // chains to fetchUserInfo, whose failure also triggers onUnbindError.
        networkService
            .logout()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .doOnTerminate { view?.hideProgress() }
            .subscribe({
                fetchUserInfo()
            }, { error -> listener?.onError(error) })
    }

    /** Also reached as fetchInfo(loginResult). */
    fun fetchInfo(result: LoginResult) = onLoginSucceeded(result)

    /**
     * Loads account info after login. A failure is reported as onUnbound followed by
     * onError.
     */
    fun onLoginSucceeded(result: LoginResult) {
        networkService
            .getOAuthInfo()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({ info ->
                view?.hideProgress()
                this@AccountPresenter.info = info
                listener?.onInfoLoaded(0, info)
            }, { error ->
                view?.hideProgress()
                listener?.onUnbound()
                listener?.onError(error)
            })
    }

    fun loginWithWechatCode(code: String) {
        view?.showMessage("关联账户中")
        val request = LoginWechatRequest(code, true)
        networkService.loginWithWechat(request)
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({
                // Transport success is not enough. Any body code other than 200 is reported as
                // onError with a Throwable wrapping the response's error text, and the info fetch
                // is skipped.
                if (it.code == 200) {
                    onLoginSucceeded(it)
                } else {
                    view?.hideProgress()
                    listener?.onError(Throwable(it.error))
                }
            }, { error ->
                view?.hideProgress()
                listener?.onError(error)
                })
    }

    fun loginWithOpenId(openid: String, accessToken: String) {
        view?.showMessage("关联账户中")

        val request = LoginRequest(openid, accessToken, true)
        networkService
            .loginWithQq(request)
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({
                // Same code-200 rule as loginWithWechatCode.
                if (it.code == 200) {
                    onLoginSucceeded(it)
                } else {
                    view?.hideProgress()
                    listener?.onError(Throwable(it.error))
                }
            }, { error ->
                view?.hideProgress()
                listener?.onError(error)
        })
    }

    /**
     * The type is passed unchanged to onInfoLoaded; for example, fetchInfo(2) reports
     * onInfoLoaded(2, info). Failure reports only onError.
     */
    fun fetchInfo(type: Int = 0) {
        networkService
            .getOAuthInfo()
            .map(ResponseBodyExtractor())
            .compose(ErrorHandler.getSchedulerTransformer())
            .subscribe({ info ->
                view?.hideProgress()
                this@AccountPresenter.info = info
                listener?.onInfoLoaded(type, info)
            }, { error ->
                view?.hideProgress()
                listener?.onError(error)
            })
    }
}
