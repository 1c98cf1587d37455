package com.veldatec.bodhiapp.retrofit;

import com.veldatec.bodhiapp.utils.Functions;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored session to every request: the csrftoken and sessionid cookies, and the token
 * again as the X-CSRFToken header, as ApiUtil does for Volley.
 */
public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = Functions.loadSharedPref("SESSION_TOKEN");
        Request request = chain.request().newBuilder()
                .addHeader("Cookie", "csrftoken=" + token + "; sessionid=" + Functions.loadSharedPref("SESSION_ID"))
                .addHeader("X-CSRFToken", token)
                .build();
        return chain.proceed(request);
    }
}
