/*
 * Performs a two-step login on a background thread. A GET to the login path collects the CSRF
 * cookie, then a POST to the same path sends the form fields with that token as both a cookie and
 * a header. The constructor shows a progress dialog, doInBackground runs postData, and
 * onPostExecute dismisses the dialog and judges the outcome from the response body. The token, its
 * domain and the session cookie are saved in shared preferences along the way. On success it
 * starts MainActivity and finishes the calling LoginActivity.
 */
package com.veldatec.bodhiapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.veldatec.bodhiapp.activities.LoginActivity;
import com.veldatec.bodhiapp.activities.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

// The parameter types : Params, Progress, Result

/*
 * LoginHandler handles login
 */
public class LoginHandler extends AsyncTask<String, Integer, String> {

    Context context;
    /**
     * message holds the text of the last failure. postData writes it on the background thread, and
     * onPostExecute only logs it.
     */
    String message, link;
    List<NameValuePair> nameValuePairs;
    ProgressDialog progressDialog;

    /**
     * Constructor
     * @param context the context the AsyncTask is started in
     * @param nameValuePairs post variables
     * @param link the sub-path for the server request
     */
    public LoginHandler(Context context, List<NameValuePair> nameValuePairs, String link) {
        this.context = context;
        this.link = link;
        Log.d("dbtag", this.link);
        this.nameValuePairs = nameValuePairs;
        // The dialog is shown as soon as the task is built, before execute, and is dismissed in
        // onPostExecute whatever the result.
        progressDialog = new ProgressDialog(context);
        Utils.showProgressDialog(progressDialog, "logging in.");
    }

    @Override
    protected String doInBackground(String... urls) {
        // The urls arguments are ignored; the address comes from BASE_URL plus the link given to
        // the constructor.
        return postData();
    }

    /**
     * This function posts data to the server for login
     *
     * @return data from the server
     */
    public String postData() {

        // set timeouts
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Timeouts are in milliseconds: 100 s to connect and 150 s waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 100000);
        HttpConnectionParams.setSoTimeout(httpParameters, 150000);

        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        //************************GET REQUEST FOR CSRF TOKEN ********************************

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);
        // This GET uses its own client and cookie store only to collect cookies; its body is never
        // read. If it fails, the cookie list stays empty and the POST still goes out with an empty
        // token.
        HttpGet httpGet = new HttpGet(ServerApi.BASE_URL + link);
        CookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();

        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        List<Cookie> cookies = new ArrayList<>();

        try {
            defaultHttpClient.execute(httpGet,
                    localContext);
            cookies = cookieStore.getCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String CSRF_TOKEN = "";
        String token_domain = "";
        // Any cookie whose name contains "csrf" is taken. If several match, the last one wins,
        // both in the locals and in the saved preferences.
        for (Cookie item : cookies) {
            if (item.getName().contains("csrf")) {
                CSRF_TOKEN = item.getValue();
                token_domain = item.getDomain();

                Functions.saveSharedPreference(context, "SESSION_TOKEN", CSRF_TOKEN);

                Functions.saveSharedPreference(context, "SESSION_DOMAIN", token_domain);
            }
        }

        //******************************************************************************

        BasicCookieStore httpclient_cookieStore = new BasicCookieStore();
        // The POST runs on a separate client, so the token is copied into a fresh cookie store
        // under the fixed name csrftoken, with the domain the server gave.
        BasicClientCookie token = new BasicClientCookie("csrftoken",
                CSRF_TOKEN);

        token.setDomain(token_domain);

        httpclient_cookieStore.addCookie(token);
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE,
                httpclient_cookieStore);

        Log.d("dbtagmy", ServerApi.BASE_URL + link);
        HttpPost httppost = new HttpPost(ServerApi.BASE_URL + link);
        httppost.setHeader("Referer", ServerApi.BASE_URL + link);
        // Alongside the cookie, the token is sent as the X-CSRFToken header, and Referer is set to
        // the same URL.
        httppost.setHeader("X-CSRFToken", CSRF_TOKEN);

        try {
            // Execute HTTP Post Request
            if (nameValuePairs != null && nameValuePairs.size() != 0)
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            Log.d("dbtag", "1234");
            String responseText = "";
            HttpResponse response = httpclient.execute(httppost, httpContext);
            Log.d("dbtag", "123");
            try {
                Log.d("dbtag", "here1");
                int statCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 yields null, which onPostExecute reports as a
                // username/password problem.
                if (statCode != 200) {
                    Log.d("DOWNLOAD ISSUE", EntityUtils.toString(response
                            .getEntity()));
                    responseText = null;
                    message = "CUSTOM COULD NOT CONNECT : STATUS CODE " + statCode;
                    Log.d("ON EXECUTE", message);
                } else {
                    responseText = EntityUtils.toString(response.getEntity());

                    // After a 200, the POST's cookie store holds the cookies set by the response.
                    // Any cookie whose name contains "session" is saved as SESSION_ID, the last
                    // match winning.
                    cookies = httpclient_cookieStore.getCookies();

                    for (Cookie item : cookies) {
                        if (item.getName().contains("session")) {
                            String s = item.getValue();
                            Functions.saveSharedPreference(context, "SESSION_ID", s);
                        }
                    }
                }
            } catch (Exception e) {
                responseText = null;
                message = "CUSTOM CONNECTED BUT PROBLEMS SUBSEQUENTLY " + e.toString();
                Log.d("ON EXECUTE", message);
            }

            // Failures while reading the response also end here as null. The catches below cover
            // only failures of execute itself.
            return responseText;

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

        if (progressDialog != null)
            progressDialog.dismiss();

        // Connectivity is checked first, so a null result on an offline device is reported as a
        // network problem rather than a credentials one.
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, "Check network status", Toast.LENGTH_SHORT).show();
            return;
        }

        if (result == null) {
            Toast.makeText(context, "Check username/password", Toast.LENGTH_SHORT).show();
            return;
        }


        // CONNECTION_STATUS becomes DONE for any non-null response, before success is judged.
        Functions.saveSharedPreference(context, "CONNECTION_STATUS", "DONE");

        Log.d("DOWNLOADER", "Post Execute With Message " + message);

        // Success is judged from the page text: it must contain "Logout" and not the
        // invalid-credentials message. A 200 page without these still counts as a failure and
        // clears AUTOLOGIN.
        if (result.contains("Logout") && !result.contains("Invalid username / password")) {
            Toast.makeText(context, "Logged In", Toast.LENGTH_SHORT).show();
            Functions.saveSharedPreference(context, "AUTOLOGIN", "TRUE");
            Functions.saveSharedPreference(context, Constants.KEY_LAST_LOGIN, "" + System.currentTimeMillis());
            Intent intent = new Intent(context, MainActivity.class);
            // The cast that follows requires the task to have been built with a LoginActivity as
            // its context. Any other context throws ClassCastException after MainActivity has
            // already been started.
            context.startActivity(intent);
            ((LoginActivity) context).finish();
        } else {
            Log.d("dbt2", result);
            Toast.makeText(context, "Check username/password", Toast.LENGTH_SHORT).show();
            Functions.saveSharedPreference(context, "AUTOLOGIN", "");
        }

    }
}
