/*
 * Builds the app's networking graph from two chains. Each chain runs from an OkHttp client to a
 * Retrofit instance to a service interface, and the chains are paired by the "base" and "oss"
 * qualifiers. Both clients use the same timeouts, disk cache and hostname check. Both Retrofit
 * instances use the same Gson, base URL and RxJava2 adapter. The base chain adds the fixed
 * headers, UserKeyInterceptor, logging and Chuck inspection, while the OSS chain only logs. Gson
 * writes snake_case names and nulls, and it skips fields marked @Exclude.
 */
package com.cymezo.idPhotoVerify.di.provider

import android.content.Context
import android.text.TextUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cymezo.idPhotoVerify.AppConfig
import com.cymezo.idPhotoVerify.di.Exclude
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.http.OssService
import com.cymezo.idPhotoVerify.http.LoggingInterceptor
import com.cymezo.idPhotoVerify.http.UserKeyInterceptor
import com.cymezo.idPhotoVerify.util.AccountPresenter
import com.readystatesoftware.chuck.ChuckInterceptor
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import dagger.Module
import dagger.Provides
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
    /**
     * ApiService is bound only through the "base" Retrofit, so AccountPresenter always talks
     * through the header-adding client.
     */
    @Provides
    @Singleton
    fun provideUtil(networkService: ApiService) = AccountPresenter(networkService)


    /**
     * The cache lives under filesDir/OK_HTTP and is capped at 20 * 1024 * 1024 = 20,971,520 bytes.
     * The toLong() makes the product a Long. One instance is shared by both clients.
     */
    @Provides
    @Singleton
    fun provideCache(context: Context): Cache = Cache(File(context.filesDir, "OK_HTTP"), 20 * 1024 * 1024.toLong())

    @Singleton
    @Provides
    fun provideTencent(context: Context): Tencent {
        // The QQ app id is read from AppConfig once, when this singleton is first created.
        return Tencent.createInstance(AppConfig.config.qqAppId, context)
    }

    @Singleton
    @Provides
    fun provideWxApi(context: Context): IWXAPI {
        return WXAPIFactory.createWXAPI(context, null)
    }

    private fun exclusionStrategy(): ExclusionStrategy {
        return AnnotationExclusionStrategy()
    }

    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .serializeNulls()
                .setExclusionStrategies(exclusionStrategy())
                .create()
    }

    /**
     * A stateless object shared by every base request. AppConfig values are read on each call, so
     * a changed user key applies to the next request.
     */
    private object HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()

            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
                    .addHeader("App-Key", AppConfig.config.appKey)
                    .addHeader("Client-Type", AppConfig.config.clientType)
                    .addHeader("User-Key", AppConfig.config.userKey)
                    .addHeader("Software-Version", AppConfig.config.softwareVersion)

            // OkHttp's addHeader appends rather than replaces, so a request that already has one
            // of these headers carries both values.
            requestBuilder.addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Connection", "close")

            return chain.proceed(requestBuilder.build())
        }
    }

    /**
     * An empty or null hostname is rejected. A hostname equal to a list entry is rejected, and any
     * other hostname is decided by the platform's default verifier.
     */
    private class WhitelistHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            val whiteList = listOf(
                    "http://192.168.10.200:5000/api/V2/",
                    "https://backend.example/api/V2/"
            )
            if (TextUtils.isEmpty(hostname)) {
                return false
            }
            return !whiteList.contains(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    @Provides
    @Singleton
    @Named("oss")
    fun provideOssClient(cache: Cache): OkHttpClient {
        // The OSS client gets no app headers or UserKeyInterceptor, only logging.
        return okHttpClientBuilder(cache).addInterceptor(LoggingInterceptor()).build()
    }

    @Provides
    @Singleton
    @Named("base")
    fun provideBaseClient(
            context: Context
            , cache: Cache
            , gson: Gson): OkHttpClient {
        // Interceptors run in the order added. Headers and the user key are attached before
        // LoggingInterceptor and Chuck see the request.
        return okHttpClientBuilder(cache).addInterceptor(headerInterceptor()).addInterceptor(UserKeyInterceptor(gson)).addInterceptor(LoggingInterceptor()).addInterceptor(ChuckInterceptor(context)).build()
    }

    private fun headerInterceptor() = HeaderInterceptor

    @Provides
    @Singleton
    fun provideHttpService(@Named("base") retrofit: Retrofit)
            : ApiService {
        return retrofit.create(ApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideOssService(@Named("oss") retrofit: Retrofit)
            : OssService {
        return retrofit.create(OssService::class.java)
    }

    @Provides
    @Singleton
    fun provideExecutorService(): ExecutorService {
        // Ten threads live for the app's lifetime, and extra tasks wait in the pool's queue.
        return Executors.newFixedThreadPool(10)
    }

    @Provides
    @Singleton
    @Named("base")
    fun provideBaseRetrofit(gson: Gson, @Named("base") okHttpClient: OkHttpClient): Retrofit {
        // This client must carry the "base" qualifier. The "oss" client would send ApiService
        // calls without the app headers.
        return retrofitBuilder(gson).client(okHttpClient).build()
    }

    @Provides
    @Singleton
    @Named("oss")
    fun provideOssRetrofit(gson: Gson, @Named("oss") okHttpClient: OkHttpClient): Retrofit {
        return retrofitBuilder(gson).client(okHttpClient).build()
    }

    /**
     * Returns an unbuilt builder so each caller can attach its own client before build().
     */
    private fun retrofitBuilder(gson: Gson) = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(AppConfig.config.baseUrl)

    /**
     * Each call makes a new builder and verifier but reuses the given Cache. Connecting times out
     * after 10 s, and reads and writes after 30 s.
     */
    private fun okHttpClientBuilder(cache: Cache) = OkHttpClient.Builder()
            .hostnameVerifier(WhitelistHostnameVerifier())
            .connectTimeout(10L, TimeUnit.SECONDS) // connect to server
            .readTimeout(30L, TimeUnit.SECONDS) // read data form server
            .writeTimeout(30L, TimeUnit.SECONDS)
            .cache(cache)

    private class AnnotationExclusionStrategy : ExclusionStrategy {
        // Whole classes are never skipped; filtering happens per field.
        override fun shouldSkipClass(clazz: Class<*>): Boolean = false

        override fun shouldSkipField(f: FieldAttributes): Boolean {
            // A field is dropped exactly when it carries the Exclude annotation.
            return f.getAnnotation(Exclude::class.java) != null
        }
    }


}
