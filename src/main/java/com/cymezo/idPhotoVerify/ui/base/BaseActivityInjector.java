package com.cymezo.idPhotoVerify.ui.base;

import com.google.gson.Gson;
import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.http.OssService;
import com.cymezo.idPhotoVerify.util.AccountPresenter;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger"
)
public final class BaseActivityInjector implements MembersInjector<BaseActivity> {
  private final Provider<OssService> apiServiceProvider;

  private final Provider<ApiService> fileServiceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AccountPresenter> helperProvider;

  public BaseActivityInjector(
      Provider<OssService> apiServiceProvider,
      Provider<ApiService> fileServiceProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountPresenter> helperProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.fileServiceProvider = fileServiceProvider;
    this.gsonProvider = gsonProvider;
    this.helperProvider = helperProvider;
  }

  public static void injectHelper(BaseActivity instance, Lazy<AccountPresenter> helper) {
    instance.accountManager = helper;
  }

  public static void injectApiService(BaseActivity instance, OssService apiService) {
    instance.ossService = apiService;
  }

  public static void injectFileService(BaseActivity instance, ApiService fileService) {
    instance.baseService = fileService;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<OssService> apiServiceProvider,
      Provider<ApiService> fileServiceProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountPresenter> helperProvider) {
    return new BaseActivityInjector(
        apiServiceProvider, fileServiceProvider, gsonProvider, helperProvider);
  }

  public static void injectGson(BaseActivity instance, Gson gson) {
    instance.gson = gson;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
    injectFileService(instance, fileServiceProvider.get());
    injectGson(instance, gsonProvider.get());
    injectHelper(instance, DoubleCheck.lazy(helperProvider));
  }
}
