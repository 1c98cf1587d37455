/*
 * Sends GET and POST requests through Volley with session cookies and a CSRF header taken from
 * shared preferences, and routes the results to the screens. makeApiCall fetches a list, picks a
 * JsonDataHandler parser by data.dataType, passes the parsed items to the fragment's rerenderList
 * and writes the raw response to the file named by data.filename; on failure it gives the fragment
 * error items and writes an empty string to that file. sendApiCall posts form fields and, for a
 * tagged discussion, chains a second post for the tag. Both calls build a fresh queue through
 * newRequestQueue, whose HTTP stack getCookies fills from the stored session values.
 */
package com.veldatec.bodhiapp.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.veldatec.bodhiapp.fragments.DiscussionFragment;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.ProgressData;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

// Class responsible for fetching data from all api calls
public class ApiUtil {

    static int request_fetched = 0;

    /**
     * Returns at once when data.link is null, so no request is sent and the fragment is never
     * called. The rewrite below is stored back into the caller's ApiMetaData: for example
     * ".../api/get_all_courses" becomes ".../student_courses_json/", and a later call with the
     * same object finds no match and leaves the link as it is.
     */
    public static void makeApiCall(final Context context, final ApiMetaData data, final RefreshBasedFragment fragment) {
        if (data.link == null) {
            return;
        }

        data.link = data.link.replace("api/get_all_courses","student_courses_json/");
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                data.link,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("jslog",response);
                        Log.d("json_obj",data.link);
                        // The indicator stops before parsing, so it stops even when a parser
                        // throws.
                        fragment.stopRefreshIndicator();
                        try {
                            // The branches are tested in order and the first matching dataType
                            // wins; a value that matches no branch skips parsing but still reaches
                            // the cache write below.
                            if (data.dataType == Constants.DATATYPE_COURSE) {

                                fragment.rerenderList(JsonDataHandler.CourseViewItemCreator(response));

                            } else if (data.dataType == Constants.DATATYPE_CHAPTER) {

                                fragment.rerenderList(JsonDataHandler.CourseContentsItemCreator(response));

                            } else if (data.dataType == Constants.DATATYPE_NOTIFICATION) {
                                fragment.rerenderList(JsonDataHandler.NotificationItemCreator(response));

                            } else if (data.dataType == Constants.DATATYPE_CONTENT) {
                                fragment.rerenderList(JsonDataHandler.CourseSubContentItemCreator(response));

                            } else if (data.dataType == Constants.DATATYPE_PLAYLIST_ITEM) {
                                Log.d("tracker",response);
                                fragment.rerenderList(JsonDataHandler.CourseVideosItemCreator(context,response));

                            } else if (data.dataType == Constants.DATATYPE_DISCUSSION) {
                                fragment.rerenderList(JsonDataHandler.CourseDiscussionItemCreator(response, DiscussionFragment.MODE_DISCUSSIONS));

                            } else if (data.dataType == Constants.DATATYPE_COMMENT) {
                                fragment.rerenderList(JsonDataHandler.CourseDiscussionItemCreator(response, DiscussionFragment.MODE_COMMENTS));

                            } else if (data.dataType == Constants.DATATYPE_REPLY) {
                                fragment.rerenderList(JsonDataHandler.CourseDiscussionItemCreator(response, DiscussionFragment.MODE_REPLIES));

                            }   else if (data.dataType == Constants.DATATYPE_TAG) {
                                // Tag data is parsed but the fragment is not rerendered; the raw
                                // response is still cached.
                                JsonDataHandler.CourseDiscussionTagsItemCreator(response);

                            }    else if (data.dataType == Constants.DATATYPE_PROGRESS) {
                                // Progress responses are parsed into a ProgressData, and only its
                                // groups are handed to the list.
                                ProgressData pg=JsonDataHandler.CourseProgressData(response);
                                fragment.rerenderList(pg.groups);

                            }    else if (data.dataType == Constants.DATATYPE_PING) {
                                // The ping response content is ignored: the fragment reloads
                                // itself, and the return skips the cache write.
                                fragment.refreshList();
                                return;
                            }

                            // caches the data in file
                            Functions.offlineDataWriter(context, data.filename, response);
                        } catch (Exception e) {
                            // Any exception from a parser or from rerenderList ends up here; the
                            // fragment gets null instead of items, and the cache write is skipped
                            // because it comes after them in the try.
                            fragment.rerenderList(null);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The toast is shown for every data type, including tag and ping, which get no
                // other handling.
                Functions.MakeToast(context,Functions.getErrorMessage(error));

                // make errors to be shown based on the fragment type
                fragment.stopRefreshIndicator();
                Log.d("FRAGMENT_FAILED", fragment.getClass().toString());
                error.printStackTrace();
                if (data.dataType == Constants.DATATYPE_DISCUSSION || data.dataType == Constants.DATATYPE_COMMENT || data.dataType == Constants.DATATYPE_REPLY) {

                    // important to send the error message in the same form as intended so that
                    // fragment handles the situation and not crash
                    fragment.rerenderList(JsonDataHandler.errorDiscussionItemCreator(error));
                    // Writing an empty string replaces the cached response, so the last good data
                    // under this filename is not kept after a failed fetch.
                    Functions.offlineDataWriter(context, data.filename, "");
                } else if (data.dataType == Constants.DATATYPE_TAG || data.dataType == Constants.DATATYPE_PING) {

                    // TODO : show retry or other message for failure


                } else {

                    // Playlist screens get content-shaped error items and every other list type
                    // gets generic ones; both paths blank the cache file.
                    if (data.dataType == Constants.DATATYPE_PLAYLIST_ITEM) {

                        fragment.rerenderList(JsonDataHandler.errorContentItemCreator(error));
                        Functions.offlineDataWriter(context, data.filename, "");
                    } else {

                        fragment.rerenderList(JsonDataHandler.errorItemCreator(error));
                        Functions.offlineDataWriter(context, data.filename, "");
                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built each time Volley asks for them, so they carry the token stored
                // at send time.
                return ApiUtil.getHeaders(context);
            }
        };

        // max wait time for every api request is 8 seconds
        // and it is retried up to 3 times
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                3,
                1f));

        // Adding request to request queue
        RequestQueue queue = newRequestQueue(context);
        // Each call builds a new queue and HTTP client, so cookies reflect the preferences at call
        // time; the queue stops once its request has finished.
        queue.add(jsonObjReq);
    }


    /**
     * POSTs callData as form fields. The retry policy below gives one attempt with a 24 s timeout
     * and no resend. After a discussion post with a tag_id succeeds, it posts the tag to the new
     * discussion's id.
     */
    public static void sendApiCall(final Context context, final ApiMetaData data, final Map<String, Object> callData) {

        // As with makeApiCall, a null link means nothing is sent and no toast is shown.
        if (data.link == null) {
            return;
        }

        Log.d("Make Api Call", ">>"+data.link);
        String token = Functions.loadSharedPreference(context, "SESSION_TOKEN");
        // The JSON copy is taken before the token is added, so the logged JSON holds only the
        // caller's fields.
        final JSONObject object = new JSONObject(callData);

        Log.d("API_UTIL",object.toString());

        Log.d("comment_tag",object.toString());
        // Puts the token into the caller's own map, which getParams reads later, so the caller's
        // map gains a csrfmiddlewaretoken key.
        callData.put("csrfmiddlewaretoken",token);
        StringRequest dr = new StringRequest(
                Request.Method.POST,
                data.link,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response",response);
                        try {
                            // SUCCESS
                            // make api call for new data

                            if(data.dataType==Constants.DATATYPE_DISCUSSION && callData.get("tag_id") != null)
                            {
                                JSONObject response1 = null;
                                HashMap<String,Object> param = new HashMap<>();
                                // The discussion post's tag_id is sent by the follow-up request as
                                // "value".
                                param.put("value",callData.get("tag_id"));

                                // get the id from response
                                try {
                                    // If the body is not JSON, the error is printed and response1
                                    // stays null.
                                    response1 = new JSONObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The follow-up request is marked DATATYPE_TAG, so when it
                                // succeeds this branch is skipped and the chain stops after one
                                // extra post.
                                sendApiCall(context, new ApiMetaData(ServerApi.addTag(response1.getInt("id")),null,Constants.DATATYPE_TAG),param);
                            }


                            // The toast appears once the tag request has been queued, not when it
                            // has finished.
                            Functions.MakeToast(context,"DONE");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure is only logged and toasted; with zero retries in the policy,
                        // nothing is resent.
                        Log.e("API_UTIL",Functions.getErrorMessage(error));
                        Functions.MakeToast(context, Functions.getErrorMessage(error));
                        error.printStackTrace();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Each value is sent as its toString form, so an Integer 5 becomes "5".
                Map<String,String> dict = new HashMap<>();
                for (Map.Entry<String, Object> entry : callData.entrySet())
                    dict.put(entry.getKey(), entry.getValue().toString());
                return dict;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = ApiUtil.getHeaders(context);
                // Adds the form content type to the shared X-CSRFToken and Referer headers.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d("headers",headers.keySet().toString());
                return headers;
            }
        };

        // Adding request to request queue
        dr.setRetryPolicy(new DefaultRetryPolicy(
                24000,
                0,
                1f));
        RequestQueue queue = newRequestQueue(context);
        queue.add(dr);
    }

    /**
     * A queue for one request: its dispatcher threads stop once that request has finished.
     */
    private static RequestQueue newRequestQueue(Context context) {
        // getCookies runs for each new queue, so a login that changes the stored session values
        // applies from the next call.
        final RequestQueue queue = Volley.newRequestQueue(context, getCookies(context));
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Stopping the queue from its own finished listener ends its dispatcher threads;
                // without it every call would leave a queue's threads running.
                queue.stop();
            }
        });
        return queue;
    }


    /**
     * Returns a new HashMap on each call, which lets sendApiCall add to it. X-CSRFToken carries
     * the same stored token that getCookies sends as the csrftoken cookie.
     */
    private static Map<String, String> getHeaders(Context context) {

        String token = Functions.loadSharedPreference(context, "SESSION_TOKEN");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-CSRFToken", token);
        headers.put("Referer", ServerApi.BASE_URL);
        return headers;
    }

    /**
     * Builds an HttpClient-backed stack whose cookie store holds csrftoken and sessionid cookies,
     * both scoped to the stored session domain.
     */
    private static HttpStack getCookies(Context context) {
        BasicCookieStore cookieStore = new BasicCookieStore();
        String session_id = Functions.loadSharedPreference(context,"SESSION_ID");
        String session_token = Functions.loadSharedPreference(context,"SESSION_TOKEN");
        String session_domain = Functions.loadSharedPreference(context,"SESSION_DOMAIN");

        DefaultHttpClient httpClient = new DefaultHttpClient();

        BasicClientCookie cookie = new BasicClientCookie("csrftoken", session_token);
        cookie.setDomain(session_domain);
        cookieStore.addCookie(cookie);

        BasicClientCookie cookie1 = new BasicClientCookie("sessionid", session_id);
        cookie1.setDomain(session_domain);
        cookieStore.addCookie(cookie1);
        httpClient.setCookieStore(cookieStore);

        return new HttpClientStack(httpClient);
    }

}
