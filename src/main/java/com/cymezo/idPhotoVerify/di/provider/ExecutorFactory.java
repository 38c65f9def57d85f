package com.cymezo.idPhotoVerify.di.provider;

import java.util.concurrent.ExecutorService;

import javax.annotation.processing.Generated;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://google.github.io/dagger")
public final class ExecutorFactory implements Factory<ExecutorService> {
  private final NetworkModule module;

  public ExecutorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideExecutor(module);
  }

  public static ExecutorFactory create(NetworkModule module) {
    return new ExecutorFactory(module);
  }

  public static ExecutorService provideExecutor(NetworkModule instance) {
    return Preconditions.checkNotNull(
        instance.provideExecutorService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
