/*
 * Gives Dagger a Provider for AddCookiesInterceptor backed by OkHttpModule; each get calls the
 * module method, which constructs a new interceptor, so no two gets share an interceptor object.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.AddCookiesInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OkHttpModule_ProvideAddCookiesInterceptorFactory implements Factory<AddCookiesInterceptor> {
  private final OkHttpModule module;

  public OkHttpModule_ProvideAddCookiesInterceptorFactory(OkHttpModule module) {
    this.module = module;
  }

  @Override
  public AddCookiesInterceptor get() {
    return provideAddCookiesInterceptor(module);
  }

  public static OkHttpModule_ProvideAddCookiesInterceptorFactory create(OkHttpModule module) {
    return new OkHttpModule_ProvideAddCookiesInterceptorFactory(module);
  }

  /**
   * A null return from the module is turned into a NullPointerException with the given message.
   */
  public static AddCookiesInterceptor provideAddCookiesInterceptor(OkHttpModule instance) {
    return Preconditions.checkNotNull(instance.provideAddCookiesInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
