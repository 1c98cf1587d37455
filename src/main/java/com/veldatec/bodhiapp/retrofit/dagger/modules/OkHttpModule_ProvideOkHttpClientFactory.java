/*
 * Assembles an OkHttpClient for Dagger from three inputs: the OkHttpModule instance plus providers
 * for the cookie and logging interceptors. get resolves both interceptor providers, in that order,
 * then calls the module's provideOkHttpClient, which adds them to a new client builder. Nothing is
 * stored between calls, so each get builds a new client with interceptors freshly obtained from
 * the providers.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.AddCookiesInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class OkHttpModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final OkHttpModule module;

  private final Provider<AddCookiesInterceptor> addCookiesInterceptorProvider;

  /**
   * Typed as the bare Interceptor, so whatever binding Dagger has for Interceptor is used here as
   * the logger.
   */
  private final Provider<Interceptor> loggingInterceptorProvider;

  public OkHttpModule_ProvideOkHttpClientFactory(
      OkHttpModule module,
      Provider<AddCookiesInterceptor> addCookiesInterceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider) {
    this.module = module;
    this.addCookiesInterceptorProvider = addCookiesInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, addCookiesInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static OkHttpModule_ProvideOkHttpClientFactory create(
      OkHttpModule module,
      Provider<AddCookiesInterceptor> addCookiesInterceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider) {
    return new OkHttpModule_ProvideOkHttpClientFactory(
        module,
        addCookiesInterceptorProvider,
        loggingInterceptorProvider);
  }

  /**
   * Null results fail with NullPointerException.
   */
  public static OkHttpClient provideOkHttpClient(OkHttpModule instance, AddCookiesInterceptor addCookiesInterceptor, Interceptor loggingInterceptor) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient(addCookiesInterceptor, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
