package com.veldatec.bodhiapp.retrofit.dagger.components;

import com.veldatec.bodhiapp.retrofit.dagger.modules.OkHttpModule;
import com.veldatec.bodhiapp.retrofit.dagger.modules.RetrofitModule;

import dagger.Component;

import retrofit2.Retrofit;

/**
 * Dagger component for network level dependencies. Currently supports
 * {@link okhttp3.OkHttpClient} and {@link Retrofit}.
 */
@Component(
        modules = {RetrofitModule.class, OkHttpModule.class}
)
public interface NetworkComponent {

    // Exposed so dependent components such as ApiComponent can obtain Retrofit.
    // DaggerNetworkComponent returns a new instance on each call.
    Retrofit getRetrofit();
}
