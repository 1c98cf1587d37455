/*
 * Puts a LoginApi into a LoginActivity. The Builder takes a required NetworkComponent and an
 * optional ApiModule. injectApi then asks the network component for a Retrofit instance and has
 * the module turn it into the LoginApi. That LoginApi is set on the activity.
 */
package com.veldatec.bodhiapp.retrofit.dagger.components;

import com.veldatec.bodhiapp.activities.LoginActivity;
import com.veldatec.bodhiapp.activities.LoginActivity_MembersInjector;
import com.veldatec.bodhiapp.retrofit.LoginApi;
import com.veldatec.bodhiapp.retrofit.dagger.modules.ApiModule;
import com.veldatec.bodhiapp.retrofit.dagger.modules.ApiModule_ProvideLoginApiFactory;

import dagger.internal.Preconditions;

public final class DaggerApiComponent implements ApiComponent {
  private final NetworkComponent networkComponent;

  private final ApiModule apiModule;

  private DaggerApiComponent(ApiModule apiModule, NetworkComponent networkComponent) {
    this.networkComponent = networkComponent;
    this.apiModule = apiModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new LoginApi is requested on each injection, with nothing cached. A null Retrofit from the
   * network component throws with the given message instead of passing null on.
   */
  private LoginApi getLoginApi() {
    return ApiModule_ProvideLoginApiFactory.provideLoginApi(
        apiModule, Preconditions.checkNotNull(networkComponent.getRetrofit(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public void injectApi(LoginActivity obj) {
    injectLoginActivity(obj);
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    // The LoginApi is set on the activity's field here, so the activity may use it only after
    // injectApi has run.
    LoginActivity_MembersInjector.injectLoginApi(instance, getLoginApi());
    return instance;
  }

  public static final class Builder {
    private NetworkComponent networkComponent;

    private ApiModule apiModule;

    private Builder() {}

    /**
     * ApiModule falls back to a default instance. NetworkComponent has no default, so build throws
     * if networkComponent() was never called.
     */
    public ApiComponent build() {
      if (apiModule == null) {
          this.apiModule = new ApiModule();
      }
      Preconditions.checkBuilderRequirement(networkComponent, NetworkComponent.class);
      return new DaggerApiComponent(apiModule, networkComponent);
    }

    public Builder apiModule(ApiModule apiModule) {
      // Passing null throws at once rather than being replaced by the default in build.
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder networkComponent(NetworkComponent networkComponent) {
      this.networkComponent = Preconditions.checkNotNull(networkComponent);
      return this;
    }
  }
}
