/*
 * Turns Retrofit and RxJava outcomes into the app's two exception types and their messages.
 * Transport failures go through handleError, which always throws an InternetException with
 * localized text. HTTP responses go through handleErrorResponse, which returns for accepted codes
 * and otherwise throws an HttpException carrying a parsed or built Error. getErrorMessage and
 * dispatchErrorMessage read messages back out of those types, and getSchedulerTransformer supplies
 * the shared threading setup.
 */
package com.cymezo.idPhotoVerify.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.JsonParseException
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.Error
import com.cymezo.idPhotoVerify.util.LogHelper
import com.cymezo.idPhotoVerify.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ErrorHandler {

    /**
     * Logs only when OkHttp answered from cache, also noting whether the network was hit.
     */
    private fun logCacheState(response: Response<*>) {
        val hasCache = response.raw().cacheResponse() != null
        val hasNetworkResponse = response.raw().networkResponse() != null
        if (hasCache)
            LogHelper.instance.logAndroid("has cache: $hasCache, has network response: $hasNetworkResponse")
    }

    private fun throwHttpException(error: Error, response: Response<*>) {
        throw HttpException(response.code(), error, response.raw().request().url().toString())
    }

    /**
     * One stateless instance serves every caller: work and disposal run on App.ioScheduler, and
     * results arrive on the Android main thread.
     */
    private object SchedulerTransformer : ObservableTransformer<Any, Any> {

        override fun apply(observable: Observable<Any>): Observable<Any> {
            return observable
                    .subscribeOn(App.ioScheduler)
                    .unsubscribeOn(App.ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Returns true at the first network reported CONNECTED; a null array or no connected entry
     * gives false.
     */
    private fun isNetworkConnected(): Boolean {
        val connectivityManager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.allNetworkInfo

        if (info != null) {
            for (anInfo in info) {
                if (anInfo.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }

        return false
    }

    fun isNetworkOrHttpError(e: Throwable?): Boolean {
        return e is InternetException || e is HttpException
    }

    fun getErrorMessage(throwable: Throwable): String {
        var error = throwable
        if (error is InternetException && error.cause is InternetException) {
            error = error.cause!!
        }

        var message = error.localizedMessage ?: ""
        if (isNetworkOrHttpError(error)) {
            if (message.contains("http")) {
                message = message.substring(0, message.indexOf("http"))
            }
        }
        return message
    }

    /**
     * Every branch throws. Connectivity is checked first, so while offline even a server error
     * reports no internet. Causes are checked one level deep, which catches failures wrapped with
     * the original as cause, such as the IOException from LoggingInterceptor. An existing
     * InternetException is rethrown unchanged rather than wrapped twice.
     */
    fun handleError(error: Throwable) {
        val app = App.instance
        when {
            isNetworkUnavailable() -> throw InternetException(app.getString(R.string.no_internet), error)
            error is ConnectException || error.cause is ConnectException -> throw InternetException(app.getString(R.string.generic_server_down_3), error)
            error is UnknownHostException || error.cause is UnknownHostException -> throw InternetException(app.getString(R.string.generic_server_down_3), error)
            error is SocketTimeoutException || error.cause is SocketTimeoutException -> throw InternetException(app.getString(R.string.generic_server_timeout), error)
            error is InternetException -> throw error
            else -> {
                LogHelper.instance.logError(error)
                throw InternetException(app.getString(R.string.unknown_error), error)
            }
        }
    }

    /**
     * The consumer gets a message only for InternetException or HttpException; any other or null
     * error gives null.
     */
    fun dispatchErrorMessage(e: Throwable?, consumer: (String?) -> Unit) {
        val message = if (isNetworkOrHttpError(e) && e != null) e.message else null
        consumer(message)
    }

    /**
     * A successful response is checked only when its body is a BaseResponse: codes 200 to 209, 447
     * and 482 pass, any other code throws, and other body types return silently. An unsuccessful
     * response always ends in an exception.
     */
    fun <T> handleErrorResponse(context: Context, response: Response<T>) {
        logCacheState(response)

        if (response.isSuccessful) {
            val item = response.body()
            if (item is BaseResponse) {
                val baseResponse = item
                if (baseResponse.code in 200..209) {
                    return
                }

                if (baseResponse.code == 447) {
                    return
                }

                if (baseResponse.code == 482) {
                    return
                }

                throwHttpException(Error(baseResponse.error!!, baseResponse.code), response)
            }
        } else {
            val error = try {
                val errorBody = response.errorBody()
                val errorString = errorBody!!.string()
                LogHelper.instance.logAndroid("errorString $errorString")
                App.component.gson.fromJson(errorString, Error::class.java)
            } catch (e: Exception) {
                // Read or parse failures fall back instead of propagating, and a debug build shows
                // their text; other exception types are rethrown.
                when (e) {
                    is IOException,
                    is JsonParseException,
                    is NullPointerException -> {
                        if (AppConfig.config.isDebugMode) {
                            ToastUtils.instance.showShort(e.localizedMessage)
                        }

                        // Codes of 500 and above become an InternetException; lower ones, e.g.
                        // 404, get an Error whose text includes that code and still end in an
                        // HttpException below.
                        if (response.code() >= 500) throw InternetException(context.getString(R.string.unknown_error), e)
                        else {
                            LogHelper.instance.logAndroid(e.localizedMessage)
                            Error(context.getString(R.string.unknown_error_with_code, response.code()), response.code())

                        }
                    }
                    else -> throw e
                }
            }
            throwHttpException(error, response)
        }
    }

    /**
     * Result wraps a transport failure instead of emitting it as an error; only that case reaches
     * handleError.
     */
    fun handleHttpResult(httpResult: Result<*>) {
        if (!httpResult.isError) {
            return
        }

        handleError(httpResult.error()!!)
    }

    fun isNetworkUnavailable(): Boolean {
        return !isNetworkConnected()
    }

    /**
     * The unchecked cast works because generics are erased at runtime, so the one Any-typed
     * transformer serves every T.
     */
    fun <T> getSchedulerTransformer(): ObservableTransformer<T, T> {
        return SchedulerTransformer as ObservableTransformer<T, T>
    }
}
