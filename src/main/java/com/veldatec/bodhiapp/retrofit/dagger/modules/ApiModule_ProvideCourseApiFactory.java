/*
 * Lets Dagger obtain a CourseApi on demand: get pulls a Retrofit from the injected provider, hands
 * it to the module's provideCourseApi, and rejects a null result. Nothing is cached, so every get
 * resolves Retrofit again and builds a fresh proxy.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.CourseApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideCourseApiFactory implements Factory<CourseApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideCourseApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CourseApi get() {
    return provideCourseApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideCourseApiFactory create(
      ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideCourseApiFactory(module, retrofitProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null.
   */
  public static CourseApi provideCourseApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideCourseApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
