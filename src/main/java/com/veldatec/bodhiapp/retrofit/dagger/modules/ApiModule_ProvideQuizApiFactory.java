/*
 * Bridges ApiModule.provideQuizApi into Dagger's Provider form: the module and a Retrofit provider
 * are stored at construction, and each get resolves Retrofit and then delegates to the module.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.QuizApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideQuizApiFactory implements Factory<QuizApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideQuizApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuizApi get() {
    return provideQuizApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideQuizApiFactory create(
      ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideQuizApiFactory(module, retrofitProvider);
  }

  /**
   * The null check turns a null module result into an immediate NullPointerException instead of a
   * failure later, where QuizApi is used.
   */
  public static QuizApi provideQuizApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideQuizApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
