package com.cymezo.idPhotoVerify.di.provider;

import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.util.AccountPresenter;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class UtilFactory implements Factory<AccountPresenter> {
  private final NetworkModule module;
  private final Provider<ApiService> httpApiProvider;

  public UtilFactory(NetworkModule module, Provider<ApiService> httpApiProvider) {
    this.module = module;
    this.httpApiProvider = httpApiProvider;
  }

  @Override
  public AccountPresenter get() {
    return provideUtil(module, httpApiProvider.get());
  }

  public static UtilFactory create(NetworkModule module, Provider<ApiService> httpApiProvider) {
    return new UtilFactory(module, httpApiProvider);
  }

  public static AccountPresenter provideUtil(NetworkModule instance, ApiService httpService) {
    return Preconditions.checkNotNull(
        instance.provideUtil(httpService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
