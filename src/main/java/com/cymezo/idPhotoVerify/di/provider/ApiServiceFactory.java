package com.cymezo.idPhotoVerify.di.provider;

import com.cymezo.idPhotoVerify.http.ApiService2;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class ApiServiceFactory implements Factory<ApiService2> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService2 get() {
    return provideApiService(module, retrofitProvider.get());
  }

  public static ApiServiceFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  public static ApiService2 provideApiService(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideOssService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
