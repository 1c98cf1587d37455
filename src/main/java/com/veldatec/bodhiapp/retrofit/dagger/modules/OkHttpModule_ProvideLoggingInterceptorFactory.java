/*
 * Exposes OkHttpModule's logging interceptor as a Dagger Provider of the plain Interceptor type;
 * every get asks the module again, which builds a new HttpLoggingInterceptor set to HEADERS.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class OkHttpModule_ProvideLoggingInterceptorFactory implements Factory<Interceptor> {
  private final OkHttpModule module;

  public OkHttpModule_ProvideLoggingInterceptorFactory(OkHttpModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return provideLoggingInterceptor(module);
  }

  public static OkHttpModule_ProvideLoggingInterceptorFactory create(OkHttpModule module) {
    return new OkHttpModule_ProvideLoggingInterceptorFactory(module);
  }

  /**
   * Fails fast with NullPointerException if the module returns null.
   */
  public static Interceptor provideLoggingInterceptor(OkHttpModule instance) {
    return Preconditions.checkNotNull(instance.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
