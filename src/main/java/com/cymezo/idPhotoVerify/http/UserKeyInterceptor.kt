/*
 * Renews the user key when the server rejects it. Each successful response body is parsed as a
 * BaseResponse, and code 408 or 423 triggers a synchronous key fetch. The new key is stored in
 * PrefsStore and AppConfig, and the request is retried once with it in the User-Key header.
 */
package com.cymezo.idPhotoVerify.http

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.util.PrefsStore
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserKeyInterceptor(val gson: Gson) : Interceptor {

    private fun proceedWithUserKey(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
                .header("User-Key", AppConfig.config.userId)
                .build()
        return chain.proceed(newRequest)

    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            // peekBody copies the body without consuming it, so the caller can still read the
            // returned response.
            val bodyString = response.peekBody(Long.MAX_VALUE).string()

            try {
                val baseResponse = gson.fromJson(bodyString, BaseResponse::class.java)
                if (baseResponse.code == 408 || baseResponse.code == 423) {
                    val userKeyResponse = App.component.httpService()
                            .getUserKeyCall().execute()
                    val userKeyModel = userKeyResponse.body()
                    if (userKeyModel != null && userKeyModel.userKey != null) {
                        PrefsStore.userId = userKeyModel.userKey!!

                        AppConfig.config.userId = userKeyModel.userKey!!
                        // The first response is closed before the retry so its resources are
                        // released.
                        response.close()
                        return proceedWithUserKey(chain)
                    }
                }
            } catch (ignored: Exception) {
            }

        }
        return response
    }
}
