/*
 * Holds shared static values: type codes for media, fragments and API data, cache file names,
 * preference keys and a download folder name, plus two mutable slots for the video to show and for
 * quiz answers. The DATATYPE codes are what ApiUtil.makeApiCall compares to choose a parser.
 */
package com.veldatec.bodhiapp.utils;

import com.veldatec.bodhiapp.items.ContentListViewItem;

import java.util.HashMap;
import java.util.Map;

// Class for storing global constants
public class Constants {

    // Media content types
    public static Integer TYPE_DOCUMENT = 0;
    public static Integer TYPE_VIDEO = 1;
    public static Integer TYPE_MULTIPLE_VIDEO = 2;

    /**
     * Starts as null and can be reassigned from anywhere, which makes it app-wide shared state.
     */
    public static ContentListViewItem VIDEO_TO_SHOW = null;

    /**
     * These reuse the values 0–3 of the DATATYPE codes but form a separate set.
     */
    public static Integer FRAGMENT_TYPE_COURSE = 0;
    public static Integer FRAGMENT_TYPE_CHAPTER = 1;
    public static Integer FRAGMENT_TYPE_CONTENT = 2;
    public static Integer FRAGMENT_TYPE_PLAYLIST = 3;

    /**
     * The codes must stay distinct: makeApiCall acts on the first branch that matches, so two
     * equal codes would send both kinds of data to the earlier parser.
     */
    public static Integer DATATYPE_COURSE = 0;
    public static Integer DATATYPE_CHAPTER = 1;
    public static Integer DATATYPE_CONTENT = 2;
    public static Integer DATATYPE_PLAYLIST_ITEM = 3;
    public static Integer DATATYPE_DISCUSSION = 4;
    public static Integer DATATYPE_COMMENT = 5;
    public static Integer DATATYPE_REPLY = 6;
    /**
     * makeApiCall handles ping and tag responses without rendering them as list items.
     */
    public static Integer DATATYPE_PING= 7 ;
    public static Integer DATATYPE_TAG = 8 ;
    public static Integer DATATYPE_PROGRESS = 9;
    public static Integer DATATYPE_NOTIFICATION = 10;


    /**
     * Names of cache files for each list type; makeApiCall writes to whichever name its
     * ApiMetaData carries.
     */
    public static String FILENAME_TYPE_COURSE = "CacheCourseList";
    public static String FILENAME_TYPE_CHAPTER = "CacheCourseContent";
    public static String FILENAME_TYPE_NOTIFICATION = "CacheNotificationContent";
    public static String FILENAME_TYPE_CONTENT = "CacheCourseSubContent";
    public static String FILENAME_TYPE_PLAYLIST = "CacheVideoContent";
    public static String FILENAME_TYPE_DISCUSSION = "CacheDiscussions";
    public static String FILENAME_TYPE_COMMENTS = "CacheComments";
    public static String FILENAME_TYPE_REPLIES = "CacheReplies";
    public static String FILENAME_TYPE_TAGS = "CacheTags";
    public static String FILENAME_TYPE_PROGRESS = "CacheProgress";


    /**
     * This key is final, unlike the other fields, which are public static and can be reassigned.
     */
    public static final String KEY_PREFERRED_VIDEO_SPEED = "preferred_video_speed";

    // Preferences keys
    public static String KEY_DATA_LIMIT = "data_limit";
    public static String KEY_DATA_LIMIT_REACHED = "data_limit_reached";
    public static String KEY_BODHITREE_LINK = "bodhitree_link";
    public static String KEY_ONE_TIME_SETUP = "one_time_setup_new";
    public static String SHARED_PREFERENCES = "BodhiTreePrefs";
    public static String KEY_LAST_LOGIN = "last_login";
    public static String BASE_FOLDER = "bodhitree_downloads";

    // to store quiz answers
    public static Map<Integer, Object> answers = new HashMap<>();

}
