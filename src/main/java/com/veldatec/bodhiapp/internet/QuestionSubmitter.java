/*
 * Sends one answer for a question to the server, or stores it locally when logged out, and then
 * shows the server's verdict inside the question's layout. doInBackground posts through postData
 * when a session exists; otherwise it saves the answer with DBHandlerQuestion.addAnswer and
 * returns null. With a layout, onPostExecute reads the JSON "status": "false" shows the detail,
 * "D" shows correctness, attempts and possibly the answer, and "A" shows a waiting note. Without a
 * layout, a non-empty reply marks the stored answer as submitted. A null or empty result only
 * produces a toast.
 */
package com.veldatec.bodhiapp.internet;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.database.DBHandlerQuestion;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionSubmitter extends AsyncTask<String, Integer, String> {
        Context context;
        String message = "";
        String link;
        String question_url;
        String type;
        String answer;
        Integer question_id;
        /**
         * The total attempts allowed; it is the denominator in the attempts label and must be
         * non-null when a "D" reply arrives.
         */
        Integer attempts;
        /**
         * Null when a stored answer is being resent; it then decides both the error handling in
         * postData and the branch taken in onPostExecute.
         */
        LinearLayout linearLayout;

        public QuestionSubmitter(Context c, Integer id, String answer, String type, LinearLayout ll, Integer attempts) {
            this.context = c;
            this.linearLayout = ll;
            // For example id 42 gives BASE_URL + "quiz/api/question/42/submit_answer/"; the answer
            // goes in the POST body, not the URL.
            this.question_url = ServerApi.BASE_URL + "quiz/api/question/" + id + "/submit_answer/";
            this.type = type;
            this.answer = answer;
            this.question_id = id;
            this.attempts = attempts;
        }

        @Override
        protected String doInBackground(String... params) {
            // When logged out the answer is stored and null is returned, which onPostExecute
            // reports as "Answer Saved"; a failed post also returns null and is reported as such.
            if(Functions.isLoggedIn(this.context)){
                return postData();
            } else {
              //means we are in offline mode
              (new DBHandlerQuestion(this.context)).addAnswer(this.question_id, this.answer);
            }
            return null;
        }

        public String postData() {
            String session_id = Functions.loadSharedPreference(this.context, "SESSION_ID");
            String session_token = Functions.loadSharedPreference(this.context, "SESSION_TOKEN");
            String session_domain = Functions.loadSharedPreference(this.context, "SESSION_DOMAIN");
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
            HttpPost httpPost = new HttpPost(this.question_url);
            // The same cookie and CSRF setup as a download, except that the Referer is just the
            // base URL.
            httpPost.setHeader("Referer", ServerApi.BASE_URL);
            httpPost.setHeader("X-CSRFToken", session_token);

            Log.d("LINK", this.question_url);
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // Types containing "D" send no answer field, so the form body is empty.
                if (!type.contains("D")) {
                    nameValuePairs.add(new BasicNameValuePair("answer", this.answer));
                    Log.d("ANSWER", this.answer);
                }
                // An encoding failure here is an IOException and is caught below, giving null.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = client.execute(httpPost, localContext);
                try {
                    int statusCode = response.getStatusLine().getStatusCode();
                    // A 200 reply body goes to onPostExecute; with a layout, an error body is also
                    // passed on so that its "detail" can be shown.
                    if (statusCode == 200) {
                        String result = EntityUtils.toString(response.getEntity());
                        Log.d("DOWNLOADER RESULT", result);
                        return result;
                    } else {
                        String result = EntityUtils.toString(response.getEntity());
                        Log.d("DOWNLOAD ISSUE", result);
                        message = "CUSTOM COULD NOT CONNECT : STATUS CODE " + statusCode;
                        Log.d("ON EXECUTE", message);
                        // A resend (no layout) must not count an error reply as submitted.
                        return linearLayout == null ? null : result;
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

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.contentEquals("")) {
                Log.d("SUBMIT", result);
                try{
                    if (linearLayout != null) {
                        // The layout must contain R.id.correct_answer. It is made visible before
                        // parsing, so a malformed reply leaves it visible with its old text.
                        TextView tv = linearLayout.findViewById(R.id.correct_answer);
                        tv.setVisibility(View.VISIBLE);
                        JSONObject jsonObj = new JSONObject(result);
                        // getString also turns a JSON boolean false into "false", so either form
                        // takes this branch.
                        String is_correct_string = jsonObj.getString("status");
                        if (is_correct_string.contentEquals("false")) {
                            String error_msg = jsonObj.getString("detail");
                            tv.setText(error_msg);
                            tv.setTextColor(Color.parseColor("#FB8C00"));
                        } else if (is_correct_string.contentEquals("D")) {
                            Boolean is_correct = jsonObj.getBoolean("is_correct");
                            Integer remaining_attempts = jsonObj.getInt("attempts_remaining");
                            TextView attempts = linearLayout.findViewById(R.id.attempts);
                            // For example 3 allowed with 1 remaining gives 2 taken and the label
                            // "Attempts 2/3".
                            int taken_attempts = this.attempts - remaining_attempts;
                            attempts.setText("Attempts " + taken_attempts + "/" + this.attempts);
                            String message = "";
                            // The correct answer is revealed only when the attempts are used up or
                            // the reply is correct; otherwise the message stays empty.
                            if (remaining_attempts == 0 || is_correct) {
                                message = jsonObj.getString("answer");
                                try {
                                    if (type.contains("F")) {
                                        // a JSON array answer is shown as a comma separated list
                                        JSONArray arr = new JSONArray(message);
                                        message = "";
                                        // For example ["a","b"] becomes "a, b". An answer that is
                                        // not an array throws before message is cleared, so the
                                        // raw string is kept.
                                        for (int i = 0; i < arr.length(); i++) {
                                            message = message + arr.getString(i);
                                            if (i != arr.length() - 1) message = message + ", ";
                                        }
                                    }
                                } catch (Exception e) {}
                            }


                            // is_correct is unboxed, so a null value would end in the outer catch
                            // with the label unchanged.
                            if (is_correct) {
                                message = "CORRECT : " + message;
                                tv.setTextColor(Color.parseColor("#43A047"));
                            } else {
                                message = "INCORRECT : " + message;
                                tv.setTextColor(Color.parseColor("#D32F2F"));
                            }

                            // The label is set as markdown, so the answer text may carry
                            // formatting.
                            Functions.setMarkdownText(this.context, tv, message);
                        } else if (is_correct_string.contentEquals("A")) {
                            tv.setText("AWAITING... Please continue with your video");
                            tv.setTextColor(Color.parseColor("#FFA000"));
                        }

                    }
                    else {
                        (new DBHandlerQuestion(this.context)).markSubmitted(this.question_id);
                    }
                } catch (Exception e) {
                }
            } else {
                // Only the logged-out path stored the answer; an online submission that failed or
                // returned an empty body was neither sent nor stored.
                Functions.MakeToast(this.context, Functions.isLoggedIn(this.context) ? "Answer could not be sent, please try again" : "Answer Saved");
            }
        }
    }
