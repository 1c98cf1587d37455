/*
 * Tells Dagger how to build a Retrofit for the REST calls: an injected OkHttpClient, Gson for
 * bodies and an RxJava2 call adapter so calls can return Rx types.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.utils.ServerApi;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class RetrofitModule {

    /**
     * Built on the server address in use when the component asks, ServerApi.BASE_URL.
     */
    @Provides Retrofit provideRetrofit(OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory, RxJava2CallAdapterFactory rxJavaCallAdapterFactory) {
        // ServerApi.BASE_URL is read at each provide, so only a Retrofit provided after the
        // address changes uses the new server.
        return new Retrofit.Builder()
                .baseUrl(ServerApi.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build();
    }

    /**
     * These methods are unscoped, so Dagger calls them again for every Retrofit it builds.
     */
    @Provides GsonConverterFactory provideGsonConverterFactory() {
        return GsonConverterFactory.create();
    }

    @Provides RxJava2CallAdapterFactory provideRxJavaCallAdapterFactory() {
        return RxJava2CallAdapterFactory.create();
    }
}
