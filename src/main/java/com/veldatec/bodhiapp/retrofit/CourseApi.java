package com.veldatec.bodhiapp.retrofit;

/**
 * Interface to make calls to the API for course data.
 */
public interface CourseApi {
}
