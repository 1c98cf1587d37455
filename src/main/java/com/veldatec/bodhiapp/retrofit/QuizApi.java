package com.veldatec.bodhiapp.retrofit;

/**
 * Interface to make calls to the API for quiz data including all the questions and answer for a
 * specific course.
 */
public interface QuizApi {
}
