package com.cymezo.idPhotoVerify.di.provider;

import com.cymezo.idPhotoVerify.http.ApiService;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class HttpApiFactory implements Factory<ApiService> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;

  public HttpApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideHttpApi(module, retrofitProvider.get());
  }

  public static HttpApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new HttpApiFactory(module, retrofitProvider);
  }

  public static ApiService provideHttpApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideHttpService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
