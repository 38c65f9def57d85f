package com.cymezo.idPhotoVerify.http

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * Calls made on the "oss" client, which sends no app headers: uploads to signed storage URLs.
 */
interface OssService {
    /**
     * 上传图片到签名地址
     */
    @PUT
    fun uploadImage(@Url url: String, @Body body: RequestBody): Observable<Response<ResponseBody>>
}
