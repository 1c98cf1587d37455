package com.veldatec.bodhiapp.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Interface to make calls to the API for user login.
 */
public interface LoginApi {

    /**
     * Sends username and password as form fields. format=json is fixed in the path, and the raw
     * body is returned unparsed.
     */
    @FormUrlEncoded
    @POST("accounts/login/?format=json")
    Call<ResponseBody> login(@Field("username") String username,
                                     @Field("password") String password);
}
