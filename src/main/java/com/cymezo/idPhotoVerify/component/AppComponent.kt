/*
 * Dagger singleton component built from AppModule and NetworkModule. It hands the shared
 * ApiService, Gson, Tencent, executor and OSS OkHttpClient to code outside the graph, and fills
 * injected members of BaseActivity and BaseFragment.
 */
package com.cymezo.idPhotoVerify.component

import com.google.gson.Gson
import com.cymezo.idPhotoVerify.di.provider.AppModule
import com.cymezo.idPhotoVerify.di.provider.NetworkModule
import com.cymezo.idPhotoVerify.http.ApiService
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.tencent.tauth.Tencent
import dagger.Component
import java.util.concurrent.ExecutorService
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Singleton
@Component(modules = [AppModule::class, NetworkModule::class])
interface AppComponent {
    fun httpService(): ApiService

    val apiService: ApiService

    fun gson(): Gson

    val gson: Gson

    fun tencent(): Tencent

    fun executorService(): ExecutorService

    /**
     * The qualifier must match the one on provideOssClient, or Dagger cannot resolve this binding.
     */
    @Named("oss")
    fun ossClient(): OkHttpClient
    fun inject(fragment: BaseFragment)

    fun inject(activity: BaseActivity)
}
