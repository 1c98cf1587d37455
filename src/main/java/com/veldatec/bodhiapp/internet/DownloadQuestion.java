/*
 * Fetches quiz questions from the server in the background, then either builds question views in a
 * layout or saves the questions in the local question database. Mode 0 fetches a quiz whose
 * "playlist" lists question ids, and onPostExecute starts one mode 1 task for each entry; a mode 1
 * task hands its parsed questions to handleListOfQuestions when a layout was given, or to
 * DBHandlerQuestion otherwise. doInBackground returns the response body, "EXCEEDED", or null. A
 * logged-out task that has a layout shows the playlist already stored for the quiz.
 */
package com.veldatec.bodhiapp.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatec.bodhiapp.database.DBHandlerQuestion;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.QuestionItem;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadQuestion extends AsyncTask<String, Integer, String> {
        Context context;
        /**
         * Holds the description of the last failure from postData; it is only logged.
         */
        String message = "";
        String question_url;
        String link;
        /**
         * 0 fetches the quiz playlist and any other value fetches the questions; it is unboxed
         * here and in onPostExecute, so it must not be null.
         */
        Integer mode;
        TextView question_tv;
        LinearLayout linearLayout;
        Integer global_quiz_id;
        RefreshBasedFragment fragment = null;

        public DownloadQuestion(Context ctx, TextView q_tv, Integer g_quiz_id, Integer id, Integer mode, LinearLayout ll) {
            this.context = ctx;
            this.question_tv = q_tv;
            // The id as text, used in the URL and in the Referer header; for example id 7 in mode
            // 0 gives BASE_URL + "quiz/api/quiz/7/?format=json".
            this.link = id+"";
            this.mode = mode;
            this.linearLayout = ll;
            this.global_quiz_id = g_quiz_id;

            if (mode == 0) {
                this.question_url = ServerApi.BASE_URL + "quiz/api/quiz/" + this.link + "/?format=json";
            } else {
                this.question_url = ServerApi.BASE_URL + "quiz/api/question_module/" + this.link + "/get_questions/?format=json";
            }
        }

        /**
         * Returns this so it can be chained before execute(). Tasks spawned from a playlist get the
         * same fragment, so the list is redrawn once their questions are stored.
         */
        public DownloadQuestion setFragment(RefreshBasedFragment rbf) {
            this.fragment = rbf;
            return this;
        }

        @Override
        protected String doInBackground(String... params) {
            if(Functions.isLoggedIn(this.context)){
                // The data limit blocks only tasks with no layout, whose questions would be
                // stored; a download shown in a layout goes ahead anyway.
                if (Functions.hasExceededDataLimit(context) && linearLayout == null) {
                    return "EXCEEDED";
                }
                return postData();
            }
            return null;
        }

        public String postData() {
            String session_id = Functions.loadSharedPreference(this.context, "SESSION_ID");
            String session_token = Functions.loadSharedPreference(this.context, "SESSION_TOKEN");
            String session_domain = Functions.loadSharedPreference(this.context, "SESSION_DOMAIN");
            // A new client and cookie store per call; the csrftoken and sessionid cookies reach
            // the request only through the "http.cookie-store" attribute of this context.
            HttpClient client = new DefaultHttpClient();
            BasicCookieStore cookieStore = new BasicCookieStore();
            BasicClientCookie cookieCRFS = new BasicClientCookie("csrftoken", session_token);
            cookieCRFS.setDomain(session_domain);
            cookieStore.addCookie(cookieCRFS);
            BasicClientCookie cookieSESS = new BasicClientCookie("sessionid", session_id);
            cookieSESS.setDomain(session_domain);
            cookieStore.addCookie(cookieSESS);
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute("http.cookie-store", cookieStore);
            HttpGet httpGet = new HttpGet(this.question_url);
            httpGet.setHeader("Referer", ServerApi.BASE_URL + link);
            // The CSRF token is sent both as the cookie and as this header.
            httpGet.setHeader("X-CSRFToken", session_token);
            Log.d("DOWNLOADER", " Trying URL " + ServerApi.BASE_URL + link);
            try {
                HttpResponse response = client.execute(httpGet, localContext);
                try {
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only status 200 returns the body; any other status is logged and gives null,
                    // which onPostExecute treats as no data.
                    if (statusCode == 200) {
                        String result = EntityUtils.toString(response.getEntity());
                        Log.d("DOWNLOADER RESULT", result);
                        return result;
                    } else {
                        String result = EntityUtils.toString(response.getEntity());
                        Log.d("DOWNLOAD ISSUE", result);
                        message = "CUSTOM COULD NOT CONNECT : STATUS CODE " + statusCode;
                        Log.d("ON EXECUTE", message);
                        return null;
                    }
                } catch (Exception e) {
                    message = "CUSTOM CONNECTED BUT PROBLEMS SUBSEQUENTLY " + e.toString();
                    Log.d("ON EXECUTE", message);
                    return null;
                }
            } catch (ClientProtocolException e) {
                message = "CUSTOM CPExp " + e.toString();
                Log.d("ON EXECUTE", message);
            } catch (IOException e) {
                message = "CUSTOM IOExp " + e.toString();
                Log.d("ON EXECUTE", message);
            } catch (Exception e) {
                message = "CUSTOM Exp " + e.toString();
                Log.d("ON EXECUTE", message);
            }
            return null;
        }

    /**
     * Needs linearLayout and question_tv to be non-null. Types are tested with contains in order D
     * or F, then S, then M, so a type holding both "F" and "M" becomes a text question.
     */
    protected void handleListOfQuestions(List<QuestionItem> qs) {
        if (qs.size() != 0) {
            String first_question = "";
            for (QuestionItem question: qs) {
                if (question.type.contains("D") || question.type.contains("F")) {
                    LinearLayout ll = question.createTextQuestion(this.context);
                    linearLayout.addView(ll);
                } else if (question.type.contains("S")) {
                    LinearLayout ll = question.createSCQuestion(this.context);
                    linearLayout.addView(ll);
                } else if (question.type.contains("M")) {
                    LinearLayout ll = question.createMCQuestion(this.context);
                    linearLayout.addView(ll);
                } else {
                    first_question = "ERROR OCCURRED";
                }
            }
            // Every recognised type leaves first_question empty, so question_tv is cleared; one
            // unknown type shows "ERROR OCCURRED". An empty list leaves the views unchanged.
            question_tv.setText(first_question);
       }
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty body is handled like a failed download.
        if (result != null && !result.contentEquals("")) {
            // The sentinel returned by doInBackground when the data limit was exceeded.
            if (result.contentEquals("EXCEEDED")) {
                Functions.MakeToast(this.context, "Data Limit Exceeded");
                return;
            }
            Log.d("GOT THE QUESTION", result);
            try {
                if (mode == 0) {
                    JSONObject jsonObj = new JSONObject(result);
                    String playlist = jsonObj.getString("playlist");
                    Log.d("PLAYLIST", playlist);
                    // The playlist is a JSON array held in a string; each element is read as text
                    // and parsed again as an array whose first item is the question id, so an
                    // element [12, ...] gives qu_id 12.
                    JSONArray pl_array = new JSONArray(playlist);
                    for (int i = 0; i < pl_array.length(); i++) {
                        JSONArray pair_obj = new JSONArray(pl_array.getString(i));
                        int qu_id = pair_obj.getInt(0);
                        // Child tasks keep this task's layout, quiz id and fragment, so they render
                        // into the same view or store under the same quiz and redraw the list.
                        DownloadQuestion dq = new DownloadQuestion(this.context, this.question_tv, this.global_quiz_id, qu_id, 1, this.linearLayout);
                        // Each child is a separate task, so its questions arrive after this method
                        // has returned, in no fixed order.
                        dq.setFragment(this.fragment).execute();
                    }
                } else {
                    List<QuestionItem> qus = Functions.parseQuestionItem(result);
                    if (linearLayout != null) {
                        handleListOfQuestions(qus);
                    } else {
                        DBHandlerQuestion db = new DBHandlerQuestion(this.context);
                        for (QuestionItem qi : qus) {
                            // Each question is stored under its own id together with the parent
                            // quiz id passed down from the mode 0 task.
                            db.addOrUpdateQuestion(qi.json_string, qi.id, this.global_quiz_id, qi.type);
                        }
                    }
                }

                // Also runs in mode 0, before the child tasks finish, so each child's own call
                // redraws the list again.
                if (this.fragment != null && !this.fragment.isDetached()) {
                    this.fragment.renderOfflineList();
                }

            } catch (Exception e) {
            }
        } else if (!Functions.isLoggedIn(this.context) && linearLayout != null) {
            // Offline fallback: the layout is built from the questions stored for this quiz, then
            // the label is overwritten.
            handleListOfQuestions((new DBHandlerQuestion(this.context)).getPlaylist(this.global_quiz_id));
            question_tv.setText("OFFLINE MODE");
        }
    }
}
