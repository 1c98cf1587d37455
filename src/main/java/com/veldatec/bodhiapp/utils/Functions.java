/*
 * Static helpers shared across the app, all storing strings in one private SharedPreferences file
 * that login state, the data-limit flag and the base link for relative URLs are read back from.
 * Other helpers read and write private offline files, parse question JSON into QuestionItem
 * objects, style bars and dialogs, and render markdown. Markdown rendering first rewrites HTML
 * anchor and image tags into markdown, then hands the text to a Markwon instance with LaTeX and
 * Picasso image plugins. checkDataLimit stores its result asynchronously, so hasExceededDataLimit
 * only reflects a measurement once that callback has run.
 */
package com.veldatec.bodhiapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.base.BodhiApp;
import com.veldatec.bodhiapp.items.QuestionItem;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.latex.JLatexMathPlugin;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.picasso.PicassoImagesPlugin;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Functions {

    /**
     * Path segment placed right after the external storage root, with a slash on each side so
     * titles can be appended directly.
     */
    public static String folder_name = "/" + Constants.BASE_FOLDER + "/";




    /**
     * Builds "<external storage>/<BASE_FOLDER>/<course title>/<chapter title>/<content title>/"
     * with a trailing slash, so callers append a file name. It reads CourseActivity's static
     * course, chapter and content items, which must all be set before the call.
     */
    public static String returnFolder() {
        return String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath() + folder_name + CourseActivity.mCourseItem.title + "/" + CourseActivity.mChapterItem.title + "/" + CourseActivity.mContentItem.title + "/");



    }

    /**
     * Reads a string from the app's private preferences file. A key that was never saved returns
     * the empty string, never null.
     */
    public static String loadSharedPreference(Context context,
                                              String key) {
        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,
                "");
    }

    /**
     * Same lookup as loadSharedPreference, using the application context from BodhiApp, so it
     * needs no caller-supplied context.
     */
    public static String loadSharedPref(String key) {
        return loadSharedPreference(BodhiApp.getContext(),
                key);
    }
    public static void saveSharedPref(String key,
                                  String value) {
        saveSharedPreference(BodhiApp.getContext(),
                key,
                value);
    }


    /**
     * Writes into the same preferences file every loader here reads. commit() writes to disk
     * synchronously on the calling thread, and its success flag is not checked.
     */
    public static void saveSharedPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Log.d("SAVED_URL",value);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * MODE_PRIVATE replaces any existing content of the file rather than appending, and any
     * failure is swallowed without a report.
     */
    public static void offlineDataWriter(Context context, String file, String data) {
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(file, Context.MODE_PRIVATE);
            fileOutputStream.write(data.getBytes("UTF-8"));
            fileOutputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of offlineDataWriter. A missing or unreadable file yields the empty string, so
     * callers cannot tell "no file" from "empty file".
     */
    public static String offlineDataReader(Context context, String file) {
        try (FileInputStream fileInputStream = context.openFileInput(file)) {
            InputStreamReader reader = new InputStreamReader(fileInputStream, "UTF-8");
            StringBuilder stringBuilder = new StringBuilder();
            int read;
            // Reads one char at a time, decoded from the UTF-8 that offlineDataWriter wrote.
            while ((read = reader.read()) != -1) {
                stringBuilder.append((char) read);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void MakeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setActionBarTitle(AppCompatActivity appCompatActivity, String title) {
        appCompatActivity.getSupportActionBar().setTitle(title);
    }

    /**
     * Colours the action bar and, on Lollipop and later, the status bar, with the "offline" colour
     * pair when the user is not auto-logged-in. The activity must have a support action bar, since
     * the result of getSupportActionBar is used without a null check.
     */
    public static void setActionBar(AppCompatActivity mActivity) {
        boolean isLoggedIn = isLoggedIn(mActivity);

        /*** Change Action Bar Color ***/
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (isLoggedIn) {
            actionBar.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.actionbar)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.actionbar_offline)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            // The status bar colour only takes effect while the window draws system bar
            // backgrounds and translucent status is cleared, which is why both flags are set
            // first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isLoggedIn) {
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.statusbar));
            } else {
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.statusbar_offline));
            }
        }
    }

    public static void setUpNavBar(Activity mActivity) {

    }

    /**
     * Asks PackageManager, through reflection on getPackageSizeInfo, for this app's sizes. The
     * answer arrives later in the observer callback, which records whether the stored limit is
     * still above usage. If the reflective call fails, the stack trace is printed and the stored
     * flag is left as it was.
     */
    public static void checkDataLimit(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(pm, context.getPackageName(), new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
                    // Code plus data bytes converted to MiB. For example, 30 MiB of code and 20
                    // MiB of data give 50.0.
                    double mb = (packageStats.codeSize + packageStats.dataSize) / (double) (1024 * 1024);
                    Integer dataLimit = Integer.parseInt(loadSharedPreference(context, Constants.KEY_DATA_LIMIT));
                    // The limit is a whole number of MB kept as a string. With limit "100" and
                    // 50.0 MB used, "false" is stored; a limit equal to usage stores "true".
                    if (dataLimit > mb) {
                        saveSharedPreference(context, Constants.KEY_DATA_LIMIT_REACHED, "false");
                    } else {
                        saveSharedPreference(context, Constants.KEY_DATA_LIMIT_REACHED, "true");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasExceededDataLimit(Context context) {
        // Any stored value other than exactly "false", including a key never written, counts as
        // exceeded.
        return !loadSharedPreference(context, Constants.KEY_DATA_LIMIT_REACHED).contentEquals("false");
    }

    /**
     * Turns one question's JSON text into a QuestionItem. Only "options" is optional and defaults
     * to the text "[]". Every other field is required, so one missing or mistyped field makes the
     * whole call return null. The original JSON text is kept on the item.
     */
    public static QuestionItem parseQuestion(String json_string) {
        JSONObject object;
        try {
            object = new JSONObject(json_string);
            String options;
            try {
                options = object.getString("options");
            } catch (JSONException e) {
                options = "[]";
            }
            QuestionItem questionItem = new QuestionItem(
                    object.getInt("id"),
                    object.getInt("attempts"),
                    object.getDouble("marks"),
                    object.getString("description"),
                    object.getString("type"),
                    options,
                    object.getBoolean("is_hint_available"),
                    object.getString("hint")
            );
            questionItem.setAnswerData(
                    object.getString("answer"),
                    object.getString("answer_description")
            );
            questionItem.setUserData(
                    object.getInt("user_attempts"),
                    object.getDouble("user_marks"),
                    object.getString("user_status"),
                    object.getBoolean("hint_taken"),
                    object.getBoolean("answer_shown")
            );
            questionItem.json_string = json_string;
            return questionItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects an object with a "questions" array. Each element is turned back into JSON text with
     * getString and parsed on its own. Items that fail are skipped, so the list may be partial,
     * and an unparsable outer object gives an empty list.
     */
    public static List<QuestionItem> parseQuestionItem(String jsonString) {
        List<QuestionItem> questionItems = new ArrayList<>();
        JSONObject object;
        JSONArray questions;
        try {
            object = new JSONObject(jsonString);
            questions = object.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                try {
                    QuestionItem questionItem = parseQuestion(questions.getString(i));
                    if (questionItem != null) {
                        questionItems.add(questionItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionItems;
    }

    public static boolean isLoggedIn(Context context) {
        // Case-sensitive match, so only the exact value "TRUE" under AUTOLOGIN counts as logged
        // in.
        if (loadSharedPreference(context, "AUTOLOGIN").contentEquals("TRUE")) {
            return true;
        }
        return false;
    }

    public static Dialog getTransparentDialog(Context context, Integer layout) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView adds content to the
        // window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Replaces each key with the value at the same index, then drops every "$". For example,
     * "$\\alpha+x$" becomes values[0] followed by "+x". Each key starts with a backslash, so
     * "\\eta" does not match inside "\\theta" or "\\beta".
     */
    public static String convertLatex(String text) {
        String[] keys = {"\\alpha", "\\beta", "\\gamma", "\\delta", "\\epsilon", "\\zeta", "\\eta",
                "\\theta", "\\iota", "\\kappa", "\\lambda", "\\mu", "\\nu", "\\xi", "\\pi", "\\rho",
                "\\sigma", "\\tau", "\\upsilon", "\\phi", "\\chi", "\\psi", "\\omega"};
        String[] values = {"\u03b1", "\u03b2", "\u03b3", "\u03b4", "\u03b5", "\u03b6", "\u03b7", "\u03b8",
                "\u03b9", "\u03ba", "\u03bb", "\u03bc", "\u03bd", "\u03be", "\u03c0", "\u03c1", "\u03c3",
                "\u03c4", "\u03c5", "\u03c6", "\u03c7", "\u03c8", "\u03c9"};
        for (int i = 0; i < keys.length; i++) {
            text = text.replace(keys[i], values[i]);
        }
        text = text.replace("$", "");
        return text;
    }

    /**
     * Prefers the "detail" field of a JSON error body. A body that is not JSON or lacks "detail"
     * is returned as raw text in the platform default charset. Without a response body,
     * VolleyError's own toString is used.
     */
    public static String getErrorMessage(VolleyError volleyError) {
        String errorMessage = null;
        if ((volleyError.networkResponse != null) && (volleyError.networkResponse.data != null)) {
            try {
                JSONObject errorObject = new JSONObject(new String(volleyError.networkResponse.data));
                errorMessage = errorObject.getString("detail");
            } catch (Exception e) {
                errorMessage = new String(volleyError.networkResponse.data);
            }
        } else {
            errorMessage = volleyError.toString();
        }
        return errorMessage;
    }

    /**
     * A null text returns early and leaves the TextView unchanged. A new Markwon is built on every
     * call, with LaTeX sized to the view's current text size and inline formulas enabled.
     */
    public static void setMarkdownText(final Context context, TextView textView, String markdownText) {
        if (markdownText == null) {
            return;
        }
        Markwon markwon = Markwon.builder(context)
                .usePlugin(MarkwonInlineParserPlugin.create())
                .usePlugin(JLatexMathPlugin.create(textView.getTextSize(), new JLatexMathPlugin.BuilderConfigure() {
                    @Override
                    public void configureBuilder(JLatexMathPlugin.Builder builder) {
                        builder.inlinesEnabled(true);
                    }
                }))
                .usePlugin(PicassoImagesPlugin.create(context))
                .usePlugin(PicassoImagesPlugin.create(Picasso.get()))
                .usePlugin(PicassoImagesPlugin.create(new PicassoImagesPlugin.PicassoStore() {
                    @Override
                    public RequestCreator load(AsyncDrawable drawable) {
                        // Tagging each Picasso request with its drawable lets cancel stop exactly
                        // that drawable's load.
                        return Picasso.get().load(drawable.getDestination()).tag(drawable);
                    }

                    @Override
                    public void cancel(AsyncDrawable drawable) {
                        Picasso.get().cancelTag(drawable);
                    }
                }))
                .build();
        markwon.setMarkdown(textView, preProcessMarkdownText(markdownText, context));

    }

    /**
     * Runs two passes. The first converts anchors that wrap exactly one image into linked markdown
     * images. The second converts the remaining <img> tags into markdown images. Finally, lone "$"
     * signs are doubled. Relative URLs in either pass are prefixed with the link stored under
     * KEY_BODHITREE_LINK, which must be saved beforehand.
     */
    private static String preProcessMarkdownText(String text, Context context) {
        String markdownText = text;
        // Regex for <a> link and </a> close
        Pattern regex_a_tag = Pattern.compile("<a(.*?)</a(.*?)>");
        Matcher match_a_tag;
        String markdownLink;
        // Regex for <img> tag
        Pattern regex_img_tag = Pattern.compile("<img(.*?)>");
        Matcher match_img_tag;
        String markdownImage;
        // Compile a map to replace each iteration after parsing through all the links
        Map<String, String> map = new HashMap<>();

        String BT_URL = Functions.loadSharedPreference(context, Constants.KEY_BODHITREE_LINK);

        // Find links in the text and parse them to markdown
        match_a_tag = regex_a_tag.matcher(text);
        while (match_a_tag.find()) {
            if (match_a_tag.start() < text.length()) {
                if (match_a_tag.end() < text.length()) {
                    markdownLink = text.substring(match_a_tag.start(), match_a_tag.end());
                } else {
                    markdownLink = text.substring(match_a_tag.start());
                }
                // Use JSoup for parsing html
                Elements a_links = Jsoup.parse(markdownLink).select("a");
                // Have to deal with only one link at a time
                if (a_links.size() == 1) {
                    Element a_link = a_links.first();
                    String url = a_link.attr("href");
                    // The "http" prefix test also accepts https, so only URLs without a scheme get
                    // the base prepended.
                    if (!url.startsWith("http")) {
                        // URL is relative
                        url = BT_URL + url;
                    }
                    // process the image inside the link if exists
                    Elements img_elements = Jsoup.parse(a_link.html()).select("img");
                    // Anchors with no image or with several images stay as raw HTML.
                    if (img_elements.size() == 1) {
                        Element img_element = img_elements.first();
                        String image = img_element.attr("src");
                        if (!image.startsWith("http")) {
                            image = BT_URL + image;
                        }
                        // For example, an anchor to "/p" around an image with src "/i.png" and alt
                        // "a" becomes "[![a](<base>/i.png)](<base>/p)".
                        markdownImage = "[!" + "[" + img_element.attr("alt") + "]" + "(" + image + ")" + "]" + "(" + url + ")";
                    } else markdownImage = null;
                } else markdownImage = null;
                if (markdownImage != null)
                    map.put(markdownLink, markdownImage);
            }
        }
        for (String key : map.keySet()) {
            markdownText = markdownText.replace(key, map.get(key));
        }
        // The second pass scans the already rewritten text. Images converted inside anchors no
        // longer contain an <img> tag, so they are not processed twice.
        map.clear();
        // Find images in the text and parse them to markdown
        match_img_tag = regex_img_tag.matcher(markdownText);
        while (match_img_tag.find()) {
            if (match_img_tag.start() < markdownText.length()) {
                if (match_img_tag.end() < markdownText.length()) {
                    markdownLink = markdownText.substring(match_img_tag.start(), match_img_tag.end());
                } else {
                    markdownLink = markdownText.substring(match_img_tag.start());
                }
                // Use JSoup for parsing html
                Elements a_links = Jsoup.parse(markdownLink).select("img");
                // Have to deal with only one image at a time
                if (a_links.size() == 1) {
                    Element img_element = a_links.first();
                    String image = img_element.attr("src");
                    if (!image.startsWith("http")) {
                        image = BT_URL + image;
                    }
                    // For example, <img src="/a.png" alt="x"> becomes "![x](<base>/a.png)".
                    markdownImage = "!" + "[" + img_element.attr("alt") + "]" + "(" + image + ")";
                } else markdownImage = null;
                if (markdownImage != null)
                    map.put(markdownLink, markdownImage);

            }
        }
        for (String key : map.keySet()) {
            markdownText = markdownText.replace(key, map.get(key));
        }
        // A "$" with no "$" on either side becomes "$$", so "a $xy$ b" turns into "a $$xy$$ b".
        // Existing "$$" pairs are left alone because each sign has a "$" neighbour.
        markdownText = markdownText.replaceAll("(^|[^\\$])\\$($|[^\\$])", "$1\\$\\$$2");
        return markdownText;
    }
}
