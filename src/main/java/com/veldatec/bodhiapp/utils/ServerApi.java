/*
 * Holds the selectable server base URLs and builds each API endpoint by appending a path, mostly
 * followed by "?format=json", to the mutable BASE_URL. Each builder reads BASE_URL at call time,
 * so changing it switches all later requests to the new server. getServerIndex and
 * getServerUrlFromIndex translate between a base URL and a position that matches the labels in
 * serverList.
 */
package com.veldatec.bodhiapp.utils;

import android.util.Log;

/**
 * Defines the server addresses and the APIs accessible.
 */
public class ServerApi {

    /**
     * These pieces join paths and query strings. Example: getCourseContents(12) gives BASE_URL +
     * "courseware/api/course/12/groups/?format=json".
     */
    private static final String QMARK = "?";
    private static final String SLASH = "/";
    private static final String AMP = "&";
    private static final String FORMAT_JSON = "format=json";

    /**
     * Each base URL ends with a slash, so the paths appended below start without one. Being
     * compile-time constants, they can also serve as switch labels in getServerIndex.
     */
    public static final String DEFAULT_URL_BODHITREE_SIA = "https://server-b.example/";
    public static final String DEFAULT_URL_BT_FOR_TD = "https://server-c.example/";
    public static final String DEFAULT_URL_CS101_IITB = "https://server-d.example/";
    public static final String DEFAULT_URL_IITB = "https://server-main.example/";
    public static final String DEFAULT_URL_IITB_MOOC = "https://server-e.example/";
    public static final String DEFAULT_URL_IITB_WORKSHOPS = "https://server-f.example/";
    public static final String DEFAULT_URL_OUTSIDE = "https://server-g.example/";
    public static final String DEFAULT_URL_PCCOE = "https://server-h.example/";

    //base url for fetching past courses offering data, are courses data, contents of any course.
    public static String BASE_URL = DEFAULT_URL_IITB;


    public static String getSignup() {
        return BASE_URL + "accounts/login/";
    }

    public static String getCourseware() {
        return BASE_URL + "courseware/api/get_all_courses";
    }

    public static int getServerIndex(){
        // The String switch compares with equals, so BASE_URL must match a constant exactly. Any
        // other value, including the default server, gives 0. Example: BASE_URL equal to
        // DEFAULT_URL_PCCOE gives 4.
        switch (BASE_URL){
            case DEFAULT_URL_CS101_IITB:
                return 1;
            case DEFAULT_URL_OUTSIDE:
                return 2;
            case DEFAULT_URL_IITB_MOOC:
                return 3;
            case DEFAULT_URL_PCCOE:
                return 4;
            case DEFAULT_URL_BT_FOR_TD:
                return 5;
            default:
                return 0;
        }
    }

    public static String getCoursewareOld() {
        // Asks for the first page only, at 20 items per page.
        return BASE_URL + "courseware/api/offering/?format=json&page=1&page_size=20";
    }

    public static String getMedia() {
        Log.d("media_tag", BASE_URL+"media/");
        return BASE_URL+"media/";
    }

    public static String getCourseContents(int mCourseId) {
        String url = BASE_URL + "courseware/api/course/" + mCourseId + "/groups/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getCourseNotifications(int mCourseId){
        String url = BASE_URL + "notifications/" + mCourseId + "/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getCourseProgress(int mCourseId) {
        String url = BASE_URL + "courseware/api/course/" + mCourseId + "/progress/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getCourseSubContent(int mCourseContentId) {
        String url = BASE_URL + "courseware/api/group/" + mCourseContentId + "/published_concepts/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getContents(int mContentSubContentId) {
        String url = BASE_URL + "concept/api/concept/" + mContentSubContentId + "/get_concept_page_data/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getCourseDiscussion(int forum_id, int page) {
        // Example: getCourseDiscussion(7, 2) gives BASE_URL +
        // "forum/api/forum/7/threads/?page=2&format=json".
        String url = BASE_URL + "forum/api/forum/" + forum_id + "/threads/" + QMARK;
        String url1 = "page=" + page + "&" + FORMAT_JSON;
        return url + url1;
    }

    public static String getDiscussionTags(int forum_id) {
        String url = BASE_URL + "forum/api/forum/" + forum_id + "/" + QMARK;
        String url1 = AMP + FORMAT_JSON;
        return url + url1;
    }

    public static String getDiscussionComments(int thread_id) {
        String url = BASE_URL + "forum/api/thread/" + thread_id + "/comments/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getDiscussionReplies(int comment_id) {
        String url = BASE_URL + "forum/api/comment/" + comment_id + "/replies/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String addDiscussion(int forum_id) {
        String url = BASE_URL + "forum/api/forum/" + forum_id + "/add_thread/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String addComment(int thread_id) {
        String url = BASE_URL + "forum/api/thread/" + thread_id + "/add_comment/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String addReply(int comment_id) {
        String url = BASE_URL + "forum/api/comment/" + comment_id + "/add_reply/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String addTag(int thread_id) {
        String url = BASE_URL + "forum/api/thread/" + thread_id + "/add_tag/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String sendUpvote(int content_id) {
        String url = BASE_URL + "forum/api/content/" + content_id + "/upvote/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String sendDownvote(int content_id) {
        String url = BASE_URL + "forum/api/content/" + content_id + "/downvote/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String sendSpam(int content_id) {
        String url = BASE_URL + "forum/api/content/" + content_id + "/mark_spam/" + QMARK + FORMAT_JSON;
        return url;
    }

    public static String getServerUrlFromIndex(int index) {
        // Reverses getServerIndex for 1 to 5. Index 0 and any other value, negative or too large,
        // give the default URL, so the result is never null.
        switch (index) {
            case 1:
                return DEFAULT_URL_CS101_IITB;
            case 2:
                return DEFAULT_URL_OUTSIDE;
            case 3:
                return DEFAULT_URL_IITB_MOOC;
            case 4:
                return DEFAULT_URL_PCCOE;
            case 5:
                return DEFAULT_URL_BT_FOR_TD;
            default:
                return DEFAULT_URL_IITB;
        }
    }

    /**
     * The labels follow the same index as getServerUrlFromIndex, so choosing position i selects
     * getServerUrlFromIndex(i). The six labels cover indexes 0 to 5.
     */
    public static final CharSequence[] serverList = {
            "Courses within campus (server A)",
            "CS101 campus",
            "For other colleges (server B)",
            "Campus MOOC / Internship (server C)",
                "Partner college server",
            "Partner company server"
    };
}
