/*
 * Supplies a Retrofit instance for the API components. An OkHttpClient is built from the
 * OkHttpModule with a cookie interceptor and a logging interceptor. RetrofitModule then combines
 * that client with a Gson converter and an RxJava call adapter. Both modules are optional in the
 * Builder, and default instances are made when they are absent.
 */
package com.veldatec.bodhiapp.retrofit.dagger.components;

import com.veldatec.bodhiapp.retrofit.dagger.modules.OkHttpModule;
import com.veldatec.bodhiapp.retrofit.dagger.modules.OkHttpModule_ProvideAddCookiesInterceptorFactory;
import com.veldatec.bodhiapp.retrofit.dagger.modules.OkHttpModule_ProvideLoggingInterceptorFactory;
import com.veldatec.bodhiapp.retrofit.dagger.modules.OkHttpModule_ProvideOkHttpClientFactory;
import com.veldatec.bodhiapp.retrofit.dagger.modules.RetrofitModule;
import com.veldatec.bodhiapp.retrofit.dagger.modules.RetrofitModule_ProvideGsonConverterFactoryFactory;
import com.veldatec.bodhiapp.retrofit.dagger.modules.RetrofitModule_ProvideRetrofitFactory;
import com.veldatec.bodhiapp.retrofit.dagger.modules.RetrofitModule_ProvideRxJavaCallAdapterFactoryFactory;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerNetworkComponent implements NetworkComponent {
  private final OkHttpModule okHttpModule;

  private final RetrofitModule retrofitModule;

  private DaggerNetworkComponent(RetrofitModule retrofitModule, OkHttpModule okHttpModule) {
    this.okHttpModule = okHttpModule;
    this.retrofitModule = retrofitModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build(), using default modules only.
   */
  public static NetworkComponent create() {
    return new Builder().build();
  }

  /**
   * Both interceptors are fetched and a client is made on each call; nothing here holds on to a
   * client between calls.
   */
  private OkHttpClient getOkHttpClient() {
    return OkHttpModule_ProvideOkHttpClientFactory.provideOkHttpClient(
        okHttpModule,
        OkHttpModule_ProvideAddCookiesInterceptorFactory.provideAddCookiesInterceptor(okHttpModule),
        OkHttpModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor(okHttpModule));
  }

  @Override
  public Retrofit getRetrofit() {
    return RetrofitModule_ProvideRetrofitFactory.provideRetrofit(
        retrofitModule,
        getOkHttpClient(),
        RetrofitModule_ProvideGsonConverterFactoryFactory.provideGsonConverterFactory(retrofitModule),
        RetrofitModule_ProvideRxJavaCallAdapterFactoryFactory.provideRxJavaCallAdapterFactory(retrofitModule));
  }

  public static final class Builder {
    private OkHttpModule okHttpModule;

    private RetrofitModule retrofitModule;

    private Builder() {}

    /**
     * Modules that were never set are created here, so build() never fails for lack of a module.
     */
    public NetworkComponent build() {
      if (retrofitModule == null) {
          this.retrofitModule = new RetrofitModule();
      }
      if (okHttpModule == null) {
          this.okHttpModule = new OkHttpModule();
      }
      return new DaggerNetworkComponent(retrofitModule, okHttpModule);
    }

    public Builder okHttpModule(OkHttpModule okHttpModule) {
      // A null module is refused at once, so the defaults in build cannot be reached by passing
      // null.
      this.okHttpModule = Preconditions.checkNotNull(okHttpModule);
      return this;
    }

    public Builder retrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }
  }
}
