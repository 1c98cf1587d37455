/*
 * Wraps RetrofitModule's provideGsonConverterFactory in a Dagger Provider: the module is held from
 * construction, and each get calls that method once, with no caching between calls.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitModule_ProvideGsonConverterFactoryFactory implements Factory<GsonConverterFactory> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideGsonConverterFactoryFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public GsonConverterFactory get() {
    return provideGsonConverterFactory(module);
  }

  public static RetrofitModule_ProvideGsonConverterFactoryFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideGsonConverterFactoryFactory(module);
  }

  /**
   * Static entry point that needs only the module; a null converter factory from it is rejected
   * with NullPointerException and the message below.
   */
  public static GsonConverterFactory provideGsonConverterFactory(RetrofitModule instance) {
    return Preconditions.checkNotNull(instance.provideGsonConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
