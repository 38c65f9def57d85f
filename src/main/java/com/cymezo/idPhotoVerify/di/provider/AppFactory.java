package com.cymezo.idPhotoVerify.di.provider;

import com.cymezo.idPhotoVerify.App;

import javax.annotation.processing.Generated;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class AppFactory implements Factory<App> {
  private final AppModule module;

  public AppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public App get() {
    return provideApp(module);
  }

  public static AppFactory create(AppModule module) {
    return new AppFactory(module);
  }

  public static App provideApp(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
