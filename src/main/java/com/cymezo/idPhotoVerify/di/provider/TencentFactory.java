package com.cymezo.idPhotoVerify.di.provider;

import android.content.Context;

import com.tencent.tauth.Tencent;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class TencentFactory implements Factory<Tencent> {
  private final NetworkModule module;
  private final Provider<Context> contextProvider;

  public TencentFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Tencent get() {
    return provideTencent(module, contextProvider.get());
  }

  public static TencentFactory create(NetworkModule module, Provider<Context> contextProvider) {
    return new TencentFactory(module, contextProvider);
  }

  public static Tencent provideTencent(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideTencent(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
