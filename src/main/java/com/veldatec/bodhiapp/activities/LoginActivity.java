/*
 * Login screen that signs in against a selectable server or lets a returning user in as a guest.
 * onCreate first runs the one-time setup, which stores default preferences, may show the server
 * chooser and copies the stored server into ServerApi.BASE_URL; it then injects loginApi and wires
 * the buttons. Credentials are prefilled from shared preferences; with no network it tries guest
 * mode, otherwise it logs in on its own when username, password and the AUTOLOGIN flag are all
 * non-empty. A login reads the credentials back from preferences and hands them to LoginHandler,
 * so they are saved before each attempt.
 */
package com.veldatec.bodhiapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.retrofit.LoginApi;
import com.veldatec.bodhiapp.retrofit.dagger.components.DaggerApiComponent;
import com.veldatec.bodhiapp.retrofit.dagger.components.DaggerNetworkComponent;
import com.veldatec.bodhiapp.retrofit.dagger.components.NetworkComponent;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.LoginHandler;
import com.veldatec.bodhiapp.utils.ServerApi;
import com.veldatec.bodhiapp.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private Context mContext;

    private EditText username_et, password_et;

    /**
     * Set by daggerStuff through the generated members injector; package-visible so that the
     * injector can assign it directly, and null until then.
     */
    @Inject
    LoginApi loginApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        Fabric.with(this, new Crashlytics());

        Functions.setUpNavBar(this);
        getSupportActionBar().hide();

        TextView login_btn;
        TextView new_account_btn;
        ImageView offline_btn;
        ImageView bt_change_college;
        ImageView webpage_btn;
        mContext = this;

        // Order matters: oneTimeSetup sets ServerApi.BASE_URL from preferences before any button
        // can open the website or signup page, and injection runs before loginApi is used.
        oneTimeSetup();
        changeBaseUrl();
        daggerStuff();

        login_btn = findViewById(R.id.login_btn);
        new_account_btn = findViewById(R.id.new_account);
        offline_btn = findViewById(R.id.offline_btn);
        bt_change_college = findViewById(R.id.bt_change_college);
        webpage_btn = findViewById(R.id.webpage_btn);
        username_et = findViewById(R.id.username);
        password_et = findViewById(R.id.password);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin();
            }
        });

        bt_change_college.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseCollegeDialog();
            }
        });

        offline_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryOffline();
            }
        });

        new_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerApi.getSignup()));
                startActivity(i);
            }
        });

        webpage_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebsite();
            }
        });

        // The fields are prefilled with the values onClickLogin last saved.
        username_et.setText(Functions
                .loadSharedPreference(this, "USERNAME"));
        password_et.setText(Functions
                .loadSharedPreference(this, "PASSWORD"));

        password_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press logs in once; with either field
                // empty the key is not consumed and the edit text handles it.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER)
                        && !username_et.getText().toString().equals("")
                        && !password_et.getText().toString().equals("")) {
                    onClickLogin();
                    return true;
                }
                return false;
            }
        });

        if (!Utils.isNetworkAvailable(this)) {
            tryOffline();
        } else {
            // Auto-login needs all three preferences non-empty; tryOffline clears AUTOLOGIN, so
            // after a guest session the next online start waits for a manual login.
            if (!Functions.loadSharedPreference(this, "USERNAME").contentEquals("")
                    && !Functions.loadSharedPreference(this, "PASSWORD").contentEquals("")
                    && !Functions.loadSharedPreference(this, "AUTOLOGIN").contentEquals("")
                    ) {
                tryLogginIn();
            }
        }
    }

    private void onClickLogin() {
        // Credentials are stored before the attempt because tryLogginIn reads them from
        // preferences, not from the fields.
        String username = username_et.getText().toString();
        Functions.saveSharedPreference(mContext,"USERNAME",username);
        Functions.saveSharedPreference(mContext,"PASSWORD",password_et.getText().toString());

        // Tags crash reports with the typed username.
        logCrashlyticsUser(username);
        tryLogginIn();
    }

    private void changeBaseUrl() {
        String has_base_url_changed = Functions.loadSharedPref("has_base_url_changed");
        if (!has_base_url_changed.isEmpty()) {
        }
    }

    //use dagger to write boiler plate code
    private void daggerStuff() {
        NetworkComponent networkComponent = DaggerNetworkComponent.create();
        // Builds the API component on a new network component and injects loginApi into this
        // activity.
        DaggerApiComponent.builder().networkComponent(networkComponent).build().injectApi(this);
    }

//    use crashlytics to log user
    private void logCrashlyticsUser(String username) {
        Crashlytics.setUserName(username);
    }

    private void oneTimeSetup() {
        // An empty setup key marks a first run; the defaults are written once and then the server
        // chooser is shown.
        String isFirstBoot = Functions.loadSharedPreference(this, Constants.KEY_ONE_TIME_SETUP);
        if (isFirstBoot.contentEquals("")) {
            Functions.saveSharedPreference(this, Constants.KEY_DATA_LIMIT, "1000");
            Functions.saveSharedPreference(this, Constants.KEY_DATA_LIMIT_REACHED, "false");
            // A last login of 0 puts tryOffline far past its 30 days, so guest mode stays closed
            // until another login time is stored.
            Functions.saveSharedPreference(this, Constants.KEY_LAST_LOGIN, "0");
            Functions.saveSharedPreference(this, Constants.KEY_BODHITREE_LINK, ServerApi.BASE_URL);
            // Saved here too, so cancelling the chooser keeps the default server and these values.
            Functions.saveSharedPreference(this, Constants.KEY_ONE_TIME_SETUP, "version_1");
            // The dialog does not block, so the next line reads the default server stored above; a
            // later choice in the dialog sets BASE_URL itself.
            showChooseCollegeDialog();
        }
        // Runs on every start, so a server chosen earlier replaces the compiled default in
        // ServerApi.
        ServerApi.BASE_URL = Functions.loadSharedPreference(this, Constants.KEY_BODHITREE_LINK);
    }

    private void showChooseCollegeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your BodhiTree server");
        builder.setCancelable(true);
        // The current server is preselected; tapping one applies it at once, saves it and marks
        // setup done, while cancelling keeps the previous values.
        builder.setSingleChoiceItems(ServerApi.serverList, ServerApi.getServerIndex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        ServerApi.BASE_URL = ServerApi.getServerUrlFromIndex(i);
                        Functions.saveSharedPreference(LoginActivity.this,
                                Constants.KEY_BODHITREE_LINK,
                                ServerApi.BASE_URL);

                        Functions.saveSharedPreference(LoginActivity.this, Constants.KEY_ONE_TIME_SETUP, "version_1");
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    void goToWebsite() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerApi.BASE_URL));
        startActivity(i);
    }

    // Try to use app as a guest.
    void tryOffline() {
        Long now = System.currentTimeMillis();
        // Long.parseLong needs a numeric stored value; oneTimeSetup stores "0" on a first run.
        Long lastLogin = Long.parseLong(Functions.loadSharedPreference(this, Constants.KEY_LAST_LOGIN));
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, more than an int holds, so 30L keeps the
        // product in long arithmetic. Example: a last login 31 days ago gives a difference of
        // 2,678,400,000 ms, which is greater, so a toast shows and the user stays here.
        Long sessionDuration = 30L * 24 * 60 * 60 * 1000;
        Log.d("TIMESTAMP", now + " _ " + lastLogin + " _ " + sessionDuration);
        if (now - lastLogin > sessionDuration) {
            Functions.MakeToast(this,"Your session has expired, Please login again");
            return;
        }

        // AUTOLOGIN is cleared before entering the main screen, so a guest session turns off
        // auto-login.
        Functions.saveSharedPreference(this, "AUTOLOGIN", "");
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing removes this screen, so back from the main screen does not return to login.
        finish();
    }

    void tryLogginIn() {
        // The form pairs are read from preferences, so a button login and an auto-login send the
        // same stored values.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("username", Functions.loadSharedPreference(this, "USERNAME")));
        nameValuePairs.add(new BasicNameValuePair("password", Functions.loadSharedPreference(this, "PASSWORD")));

        Log.d("upass", Functions.loadSharedPreference(this, "USERNAME"));

        // Session values from any earlier login are emptied before the new request starts, so none
        // of them remain while it runs.
        Functions.saveSharedPreference(this, "SESSION_TOKEN", "");
        Functions.saveSharedPreference(this, "SESSION_DOMAIN", "");
        Functions.saveSharedPreference(this, "SESSION_ID", "");
        Functions.saveSharedPreference(this, "CONNECTION_STATUS", "");

        // The request itself is handed to LoginHandler with the relative path accounts/login/.
        new LoginHandler(this, nameValuePairs, "accounts/login/").execute();
    }

    void tryLogin(){
        String username = username_et.getText().toString();
        String password = password_et.getText().toString();
        password = password+"emo";

        // Retrofit's enqueue runs the call in the background and delivers the callbacks on the
        // main thread; a response body is only logged, and onFailure does nothing.
        loginApi.login(username, password)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // string() reads the whole body and may throw IOException, which is caught here.
                try {
                    Log.i("retrofit",response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }
}
