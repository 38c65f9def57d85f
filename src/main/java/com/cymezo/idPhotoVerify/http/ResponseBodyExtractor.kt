/*
 * An Rx mapping function that turns a Result into its response body, passing it first to
 * ErrorHandler's result check and then to its response check.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.App

import io.reactivex.functions.Function

import retrofit2.adapter.rxjava2.Result

/**
 * 检查请求结果与响应，并取出响应体
 */
class ResponseBodyExtractor<T> : Function<Result<T>, T> {
    /**
     * Read once, when the extractor is created.
     */
    private val app = App.instance
    override fun apply(httpResult: Result<T>): T {
        ErrorHandler.handleHttpResult(httpResult)
        // response() is null when the Result holds an error instead of a response. In that case
        // the !! below throws unless handleHttpResult has already thrown.
        val response = httpResult.response()
        ErrorHandler.handleErrorResponse(app, response!!)
        // A successful response with an empty body, such as status 204, makes body() null, and the
        // !! then throws.
        return response.body()!!
    }
}
