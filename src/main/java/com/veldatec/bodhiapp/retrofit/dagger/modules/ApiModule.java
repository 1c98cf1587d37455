/*
 * Turns one Retrofit instance into the three service interfaces the app calls, each built by
 * Retrofit.create from the interface's annotations; Dagger passes in the Retrofit it resolved.
 */
package com.veldatec.bodhiapp.retrofit.dagger.modules;

import com.veldatec.bodhiapp.retrofit.CourseApi;
import com.veldatec.bodhiapp.retrofit.LoginApi;
import com.veldatec.bodhiapp.retrofit.QuizApi;

import dagger.Module;
import dagger.Provides;

import retrofit2.Retrofit;

@Module
public class ApiModule {
    @Provides LoginApi provideLoginApi(Retrofit retrofit) {
        return retrofit.create(LoginApi.class);
    }

    @Provides CourseApi provideCourseApi(Retrofit retrofit) {
        return retrofit.create(CourseApi.class);
    }

    @Provides QuizApi provideQuizApi(Retrofit retrofit) {
        return retrofit.create(QuizApi.class);
    }
}
