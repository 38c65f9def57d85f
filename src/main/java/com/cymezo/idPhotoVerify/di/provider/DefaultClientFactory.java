package com.cymezo.idPhotoVerify.di.provider;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;
import okhttp3.Cache;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class DefaultClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<Cache> cacheProvider;

  public DefaultClientFactory(NetworkModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideDefaultClient(module, cacheProvider.get());
  }

  public static DefaultClientFactory create(NetworkModule module, Provider<Cache> cacheProvider) {
    return new DefaultClientFactory(module, cacheProvider);
  }

  public static OkHttpClient provideDefaultClient(NetworkModule instance, Cache cache) {
    return Preconditions.checkNotNull(
        instance.provideOssClient(cache),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
