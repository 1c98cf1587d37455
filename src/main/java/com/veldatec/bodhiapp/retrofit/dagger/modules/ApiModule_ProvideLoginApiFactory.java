/*
 * Supplies LoginApi instances to Dagger by fetching Retrofit from its provider on each get and
 * passing it to ApiModule.provideLoginApi; no instance is kept, so repeated gets give separate
 * Retrofit.create proxies.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.LoginApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideLoginApiFactory implements Factory<LoginApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideLoginApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginApi get() {
    return provideLoginApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideLoginApiFactory create(
      ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideLoginApiFactory(module, retrofitProvider);
  }

  /**
   * Static so callers already holding a Retrofit can skip the provider; a null from the module
   * method becomes a NullPointerException carrying the message below.
   */
  public static LoginApi provideLoginApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideLoginApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
