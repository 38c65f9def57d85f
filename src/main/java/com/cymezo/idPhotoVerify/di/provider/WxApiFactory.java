package com.cymezo.idPhotoVerify.di.provider;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class WxApiFactory implements Factory<IWXAPI> {
  private final NetworkModule module;
  private final Provider<Context> contextProvider;

  public WxApiFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IWXAPI get() {
    return provideWxApi(module, contextProvider.get());
  }

  public static WxApiFactory create(NetworkModule module, Provider<Context> contextProvider) {
    return new WxApiFactory(module, contextProvider);
  }

  public static IWXAPI provideWxApi(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideWxApi(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
