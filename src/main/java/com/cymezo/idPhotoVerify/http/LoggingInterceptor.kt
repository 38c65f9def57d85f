/*
 * Logs the method and URL of each OkHttp request before and after it proceeds, returning the
 * response untouched.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.util.LogHelper
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()

        LogHelper.instance.logAndroid(String.format("request start @%s %s", request.method(), url))
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            LogHelper.instance.logAndroid(String.format("request end @%s %s %s", request.method(), url, e.message))
            throw IOException(url, e)
        }

        LogHelper.instance.logAndroid(String.format("request end  @%s %s", request.method(), url))

        return response
    }
}
