/*
 * Turns RetrofitModule's provideRxJavaCallAdapterFactory into a Dagger Provider; the module is the
 * only state, and each get calls that method anew, so repeated gets are not cached by this class.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class RetrofitModule_ProvideRxJavaCallAdapterFactoryFactory implements Factory<RxJava2CallAdapterFactory> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideRxJavaCallAdapterFactoryFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public RxJava2CallAdapterFactory get() {
    return provideRxJavaCallAdapterFactory(module);
  }

  public static RetrofitModule_ProvideRxJavaCallAdapterFactoryFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideRxJavaCallAdapterFactoryFactory(module);
  }

  /**
   * Static form used when the module is already at hand; a null from the module becomes a
   * NullPointerException.
   */
  public static RxJava2CallAdapterFactory provideRxJavaCallAdapterFactory(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideRxJavaCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
