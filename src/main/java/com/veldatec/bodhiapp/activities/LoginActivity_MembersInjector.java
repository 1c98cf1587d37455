/*
 * Dagger members injector for LoginActivity: it holds a Provider of LoginApi, and on each
 * injectMembers call it takes one instance from that provider and assigns it straight to the
 * activity's package-visible loginApi field.
 */
package com.veldatec.bodhiapp.activities;

import com.veldatec.bodhiapp.retrofit.LoginApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginApi> loginApiProvider;

  public LoginActivity_MembersInjector(Provider<LoginApi> loginApiProvider) {
    this.loginApiProvider = loginApiProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<LoginApi> loginApiProvider) {
    return new LoginActivity_MembersInjector(loginApiProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectLoginApi(instance, loginApiProvider.get());
  }

  /**
   * Static so that a component can set the field without an injector instance.
   */
  public static void injectLoginApi(LoginActivity instance, LoginApi loginApi) {
    instance.loginApi = loginApi;
  }
}
