package com.cymezo.idPhotoVerify.di.provider;

import android.content.Context;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class CacheFactory implements Factory<Cache> {
  private final NetworkModule module;
  private final Provider<Context> contextProvider;

  public CacheFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    return provideCache(module, contextProvider.get());
  }

  public static CacheFactory create(NetworkModule module, Provider<Context> contextProvider) {
    return new CacheFactory(module, contextProvider);
  }

  public static Cache provideCache(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideCache(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
