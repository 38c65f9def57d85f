package com.cymezo.idPhotoVerify.di.provider;

import com.cymezo.idPhotoVerify.http.OssService;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class OssServiceFactory implements Factory<OssService> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;

  public OssServiceFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OssService get() {
    return provideOssService(module, retrofitProvider.get());
  }

  public static OssServiceFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new OssServiceFactory(module, retrofitProvider);
  }

  public static OssService provideOssService(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideOssService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
