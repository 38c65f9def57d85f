package com.cymezo.idPhotoVerify.component;

import android.content.Context;

import com.google.gson.Gson;
import com.cymezo.idPhotoVerify.di.provider.OssServiceFactory;
import com.cymezo.idPhotoVerify.di.provider.AppModule;
import com.cymezo.idPhotoVerify.di.provider.CacheFactory;
import com.cymezo.idPhotoVerify.di.provider.ContextFactory;
import com.cymezo.idPhotoVerify.di.provider.DefaultClientFactory;
import com.cymezo.idPhotoVerify.di.provider.DefaultRetrofitFactory;
import com.cymezo.idPhotoVerify.di.provider.ExecutorFactory;
import com.cymezo.idPhotoVerify.di.provider.GsonFactory;
import com.cymezo.idPhotoVerify.di.provider.HttpApiFactory;
import com.cymezo.idPhotoVerify.di.provider.NetworkModule;
import com.cymezo.idPhotoVerify.di.provider.OkHttpClientFactory;
import com.cymezo.idPhotoVerify.di.provider.RetrofitFactory;
import com.cymezo.idPhotoVerify.di.provider.TencentFactory;
import com.cymezo.idPhotoVerify.di.provider.UtilFactory;
import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.http.OssService;
import com.cymezo.idPhotoVerify.ui.base.BaseActivity;
import com.cymezo.idPhotoVerify.ui.base.BaseActivityInjector;
import com.cymezo.idPhotoVerify.ui.base.BaseFragment;
import com.cymezo.idPhotoVerify.util.AccountPresenter;
import com.tencent.tauth.Tencent;

import java.util.concurrent.ExecutorService;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;
import okhttp3.Cache;

import retrofit2.Retrofit;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class DaggerAppComponent implements AppComponent {
  private Provider<Gson> gsonProvider;
  private Provider<OkHttpClient> defaultClientProvider;
  private Provider<Cache> cacheProvider;
  private Provider<Context> contextProvider;
  private Provider<Retrofit> defaultRetrofitProvider;
  private Provider<OssService> ossServiceProvider;
  private Provider<OkHttpClient> okHttpClientProvider;
  private Provider<Retrofit> retrofitProvider;
  private Provider<ApiService> httpApiProvider;
  private Provider<AccountPresenter> utilProvider;
  private Provider<Tencent> tencentProvider;
  private Provider<ExecutorService> executorProvider;

  private DaggerAppComponent(AppModule appModule, NetworkModule networkModule) {
    initialize(appModule, networkModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final AppModule appModule, final NetworkModule networkModule) {
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(networkModule));
    this.defaultClientProvider =
        DoubleCheck.provider(
            DefaultClientFactory.create(
                networkModule,
                cacheProvider =
                    DoubleCheck.provider(
                        CacheFactory.create(
                            networkModule,
                            contextProvider =
                                DoubleCheck.provider(ContextFactory.create(appModule))))));
    this.defaultRetrofitProvider =
        DoubleCheck.provider(
            DefaultRetrofitFactory.create(networkModule, gsonProvider, defaultClientProvider));
    this.ossServiceProvider =
        DoubleCheck.provider(OssServiceFactory.create(networkModule, defaultRetrofitProvider));
    this.okHttpClientProvider =
        DoubleCheck.provider(
            OkHttpClientFactory.create(networkModule, contextProvider, cacheProvider, gsonProvider));
    this.retrofitProvider =
        DoubleCheck.provider(RetrofitFactory.create(networkModule, gsonProvider, okHttpClientProvider));
    this.httpApiProvider =
        DoubleCheck.provider(HttpApiFactory.create(networkModule, retrofitProvider));
    this.utilProvider =
        DoubleCheck.provider(UtilFactory.create(networkModule, httpApiProvider));
    this.tencentProvider =
        DoubleCheck.provider(TencentFactory.create(networkModule, contextProvider));
    this.executorProvider =
        DoubleCheck.provider(ExecutorFactory.create(networkModule));
  }

  @Override
  public Gson getGson() {
    return gsonProvider.get();
  }

  @Override
  public Gson gson() {
    return gsonProvider.get();
  }

  @Override
  public ApiService getApiService() {
    return httpApiProvider.get();
  }

  @Override
  public ExecutorService executorService() {
    return executorProvider.get();
  }

  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(BaseFragment view) {}

  @Override
  public ApiService httpService() {
    return httpApiProvider.get();
  }

  @Override
  public Tencent tencent() {
    return tencentProvider.get();
  }

  @Override
  public OkHttpClient ossClient() {
    return defaultClientProvider.get();
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivityInjector.injectApiService(instance, ossServiceProvider.get());
    BaseActivityInjector.injectFileService(instance, httpApiProvider.get());
    BaseActivityInjector.injectGson(instance, gsonProvider.get());
    BaseActivityInjector.injectHelper(
        instance, DoubleCheck.lazy(utilProvider));
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;
    private NetworkModule networkModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(appModule, networkModule);
    }
  }
}
