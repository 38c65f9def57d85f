package com.cymezo.idPhotoVerify.di.provider;

import android.content.Context;

import com.google.gson.Gson;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;
import okhttp3.Cache;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Cache> cacheProvider;
  private final Provider<Gson> gsonProvider;

  public OkHttpClientFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, contextProvider.get(), cacheProvider.get(), gsonProvider.get());
  }

  public static OkHttpClientFactory create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider,
      Provider<Gson> gsonProvider) {
    return new OkHttpClientFactory(module, contextProvider, cacheProvider, gsonProvider);
  }

  public static OkHttpClient provideOkHttpClient(
      NetworkModule instance, Context context, Cache cache, Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideBaseClient(context, cache, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
