/*
 * Builds the HTTP client used under Retrofit, chaining a cookie interceptor and a header-level
 * logging interceptor; Dagger resolves both interceptors first and passes them in.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.AddCookiesInterceptor;

import dagger.Module;
import dagger.Provides;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Module
public class OkHttpModule {

    /**
     * Application interceptors run in the order they are added, so the logger sees each request
     * after the cookie interceptor has run.
     */
    @Provides OkHttpClient provideOkHttpClient(AddCookiesInterceptor addCookiesInterceptor, Interceptor loggingInterceptor) {
        return new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @Provides AddCookiesInterceptor provideAddCookiesInterceptor() {
        return new AddCookiesInterceptor();
    }

    @Provides Interceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        return httpLoggingInterceptor;
    }
}
