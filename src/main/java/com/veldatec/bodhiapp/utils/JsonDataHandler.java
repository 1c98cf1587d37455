/*
 * Parses server JSON responses into the item objects that list adapters display: courses, groups,
 * concepts, notifications, playlist content, discussion threads and tags, and progress data. Each
 * creator parses its input string once and walks the relevant array in order, building one item
 * per element, so output order matches server order. The playlist path then sends its list through
 * ProcessLVForDownloaded, which marks entries already stored on the device using the static course
 * and content selected in CourseActivity. The discussion creators also write paging links and tag
 * lists into static fields of DiscussionFragment as side effects. The error creators turn a Volley
 * failure into a one-item list, so the same adapters can show it.
 */
package com.veldatec.bodhiapp.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.database.DBHandlerQuestion;
import com.veldatec.bodhiapp.fragments.DiscussionFragment;
import com.veldatec.bodhiapp.items.ContentListViewItem;
import com.veldatec.bodhiapp.items.DiscussionItem;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.items.ProgressData;
import com.veldatec.bodhiapp.items.TagItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonDataHandler provides methods to transform JSONObject items into their
 * respective Item Object formats which can be understood by the ListViewAdapter.
 */
public class JsonDataHandler {

    /**
     * This method transforms the courseware/api data into ListViewItem objects
     *
     * @param data is the server data in JSON String format
     * @return list of GenericListViewItem, one for each course
     * @throws Exception
     */
    public static List<GenericListViewItem> CourseViewItemCreator(String data) throws Exception {
        Log.d("RCCS", data);
        // Reading "courses" with getString and parsing it again accepts the field whether it
        // arrives as a JSON array or as a string holding one. A missing key in any course throws,
        // so no partial list is returned and the exception goes to the caller.
        JSONObject courseware = new JSONObject(data);
        JSONArray coursesArray = new JSONArray(courseware.getString("courses"));
        List<GenericListViewItem> mListViewItems = new ArrayList<>();
        for (int i = 0; i < coursesArray.length(); i++) {
            JSONObject object = coursesArray.getJSONObject(i);
            mListViewItems.add(new GenericListViewItem(object.getString("title"),
                    object.getJSONObject("course_info").getString("description"),
                    object.getInt("id"),
                    object.getString("image")
            ));
        }
        return mListViewItems;
    }

    /**
     * This method transforms the course/api/groups data into ListViewItem objects
     *
     * @param data is the server data in JSON String format
     * @return list of GenericListViewItem, one for each group
     * @throws Exception
     */
    public static List<GenericListViewItem> CourseContentsItemCreator(String data) throws Exception {
        // The response body is itself the top-level array, so an empty array gives an empty list
        // rather than an error.
        JSONArray groupsArray = new JSONArray(data);
        List<GenericListViewItem> mListViewItems = new ArrayList<>();
        for (int i = 0; i < groupsArray.length(); i++) {
            JSONObject object1 = groupsArray.getJSONObject(i);
            mListViewItems.add(new GenericListViewItem(object1.getString("title"),
                    null,
                    object1.getString("description"),
                    object1.getInt("id")
            ));
        }
        return mListViewItems;
    }

    public static List<GenericListViewItem> NotificationItemCreator(String data) throws Exception {
        Log.d("jslog","itemcreate");

        // Notifications sit under the "notifications" key of the top-level object. notice_data
        // fills the title, and notice_url goes in the slot the group creator uses for the
        // description.
        JSONObject mainobj = new JSONObject(data);
        JSONArray notificationsArray = mainobj.getJSONArray("notifications");

        List<GenericListViewItem> mListViewItems = new ArrayList<>();

        for (int i=0; i < notificationsArray.length(); i++){

            JSONObject object1 = notificationsArray.getJSONObject(i);

            mListViewItems.add(new GenericListViewItem(object1.getString("notice_data"),
                    null,
                    object1.getString("notice_url"),
                    object1.getInt("id")
            ));

        }
        Log.d("jslog",String.valueOf(notificationsArray));
        return mListViewItems;
    }


    public static List<GenericListViewItem> errorItemCreator(VolleyError error){
        // Wraps the failure in a single-item list titled "Error" with the text from
        // Functions.getErrorMessage, so an adapter can show the failure where results would be.
        GenericListViewItem mListViewItem = new GenericListViewItem("Error",
                Functions.getErrorMessage(error));
        List<GenericListViewItem> mListViewItems = new ArrayList<>();
        mListViewItems.add(mListViewItem);
        return mListViewItems;
    }


    public static List<DiscussionItem> errorDiscussionItemCreator(VolleyError error){
        // Builds the same single "Error" entry for discussion lists, through
        // DiscussionItem.getEmptyItem.
        DiscussionItem mDiscussionItem = DiscussionItem.getEmptyItem("Error",
                Functions.getErrorMessage(error));
        List<DiscussionItem> mDiscussionItems = new ArrayList<>();
        mDiscussionItems.add(mDiscussionItem);
        return mDiscussionItems;
    }

    public static List<ContentListViewItem> errorContentItemCreator(VolleyError error){
        // Builds the same single "Error" entry for content lists, through
        // ContentListViewItem.getEmptyItem.
        ContentListViewItem mContentListViewItem = ContentListViewItem.getEmptyItem("Error",
                Functions.getErrorMessage(error));
        List<ContentListViewItem> mContentListViewItems = new ArrayList<>();
        mContentListViewItems.add(mContentListViewItem);
        return mContentListViewItems;
    }

    /**
     * Picks an icon from a JSON array string. More than one element gives the multiple-video icon.
     * Otherwise the first element has its brackets stripped and is split on commas, and its third
     * field picks the slide icon when it equals 2, else the video icon. Example: an element
     * reading [4, 9, 2] becomes "4, 9, 2"; the third field " 2" trims to "2", giving the slide
     * icon. Bad JSON, an empty array or fewer than three fields throws, is caught, and falls back
     * to the video icon.
     */
    static Integer getPlaylistImageResource(String images) {
        try {
            JSONArray array = new JSONArray(images);
            if (array.length() > 1) {
                return R.drawable.content_type_multiple_video;
            } else {
                String str = array.getString(0);
                str = str.replace("[", "");
                str = str.replace("]", "");
                String[] bodhi_slides = str.split(",");
                if (bodhi_slides[2].trim().contentEquals("2")) {
                    return R.drawable.content_type_slide;
                }
                return R.drawable.content_type_video;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.content_type_video;
    }

    static Integer getPlaylistImgRes(JSONObject object) {
        return 	R.drawable.content_type_unknown;
    }


    /**
     * This method transforms the courseware/api/group data into ListViewItem objects
     *
     * @param data is the server data in JSON String format
     * @return list of GenericListViewItem, one for each concept within a topic
     * @throws Exception
     */
    public static List<GenericListViewItem> CourseSubContentItemCreator(String data) throws Exception {
        // Each concept in the top-level array becomes one item, with its icon taken from
        // getPlaylistImgRes.
        JSONArray contentArray = new JSONArray(data);
        List<GenericListViewItem> mListViewItems = new ArrayList<>();
        for (int i = 0; i < contentArray.length(); i++) {
            JSONObject object = contentArray.getJSONObject(i);
            mListViewItems.add(new GenericListViewItem(object.getString("title"),
                    getPlaylistImgRes(object),
                    object.getString("description"),
                    object.getInt("id")
            ));

        }
        return mListViewItems;
    }

    /**
     * This method transforms the concept/api/concept data into ListViewItem objects
     *
     * @param data is the server data in JSON String format
     * @return list of ContentListViewItem, one for each asset
     * @throws Exception
     */

    public static List<ContentListViewItem> CourseVideosItemCreator(Context context, String data) throws Exception {
        // Each "playlist" entry carries its kind in "type" and its data in the nested "content"
        // object. id and title are read before branching, so an entry missing either aborts the
        // whole parse, even for types that make no item. Types other than video, document and quiz
        // are skipped.
        JSONObject mainobj = new JSONObject(data);
        JSONArray contentsArray = mainobj.getJSONArray("playlist");
        Log.d("PARSING", contentsArray.toString());
        List<ContentListViewItem> mListViewItems = new ArrayList<>();
        for (int i = 0; i < contentsArray.length(); i++) {

            JSONObject object1 = contentsArray.getJSONObject(i);
            JSONObject object = object1.getJSONObject("content");

            Integer id = object.getInt("id");
            String title = object.getString("title");
            String type = object1.getString("type");

            if (type.contentEquals("video")) {
                String description = object.getString("content");
                String videoURL = object.getString("video_file");
                JSONArray markerArray = object.getJSONArray("markers");
                // get marker data from server
                List<String[]> tempArray = new ArrayList<>();
                // Each marker becomes a three-slot array: time, marker type, and a label. The
                // label is the quiz value for "Q", the title for "S", and null for any other
                // marker type.
                for (int j = 0; j < markerArray.length(); j++) {
                    String[] tempString = new String[3];
                    JSONObject markerObject = markerArray.getJSONObject(j);
                    tempString[0] = markerObject.getString("time");
                    tempString[1] = markerObject.getString("type");
                    if (tempString[1].contentEquals("Q"))
                        tempString[2] = markerObject.getString("quiz");
                    if (tempString[1].contentEquals("S"))
                        tempString[2] = markerObject.getString("title");
                    tempArray.add(tempString);
                }
                mListViewItems.add(new ContentListViewItem(id, title, description, videoURL, tempArray,
                        type));

                // Other slide file, if provided
                try {
                    // other_file is optional: a missing key is caught and ignored, and the exact
                    // value "/media/" is skipped too. Any other value adds a second, document item
                    // with the same id, placed right after its video.
                    String otherFile = object.getString("other_file");
                    if (!otherFile.equals("/media/")) {
                        Log.d("tracker", String.valueOf(id) + " " + title + " " + description + " " + type + " " + otherFile);
                        mListViewItems.add(new ContentListViewItem(id, title, description,
                                "document", otherFile));
                    }
                } catch (JSONException e) {
                }
            } else if (type.contentEquals("document")) {
                // get document file from server
                String documentTitle = object.getString("title");
                String documentDescription = object.getString("description");
                Integer documentId = object.getInt("id");
                // A document without document_file still gets an item, with an empty file string.
                String documentFile = "";
                try {
                    documentFile = object.getString("document_file");
                } catch (JSONException e){}
                Log.d("tracker", String.valueOf(documentId) + " " + documentTitle + " " + documentDescription + " " + type + " " + documentFile);
                mListViewItems.add(new ContentListViewItem(documentId, documentTitle,
                        documentDescription, type, documentFile));
            } else if (type.contentEquals("quiz"))
                mListViewItems.add(new ContentListViewItem(id, "QUIZ", "Topic Quiz", null, null, type));
        }
        // Download flags are applied before returning, so callers receive items that are already
        // marked.
        return ProcessLVForDownloaded(context, mListViewItems);
    }

    /**
     * This method ensures that all downloaded items are assigned the downloaded field as
     * true and updated with their file name.
     *
     * @param context context used to open the local databases
     * @param mListViewItems list of all items
     */
    public static List<ContentListViewItem>ProcessLVForDownloaded
    (Context context, List<ContentListViewItem> mListViewItems){

        DBHandlerDownloadedFiles mDownloadsDb = new DBHandlerDownloadedFiles(context);
        DBHandlerQuestion mQuestionsDb = new DBHandlerQuestion(context);

        for (int i = 0; i < mListViewItems.size(); i++) {

            ContentListViewItem item = mListViewItems.get(i);
            // A quiz counts as downloaded when the questions database holds any entry for its id;
            // it gets no file name.
            if (item.type.contentEquals("quiz")) {
                if (mQuestionsDb.getPlaylist(item.id).size() > 0)
                    item.downloaded = true;
            } else {
                // The lookup key is course id, content id, item id and type, taken from the static
                // selections in CourseActivity. Those must be set before this runs, or reading
                // their id throws. An empty address means not downloaded and leaves the item as it
                // was.
                String localURL = mDownloadsDb.getAddressItem(CourseActivity.mCourseItem.id,
                        CourseActivity.mContentItem.id, item.id, item.type);

                if (!localURL.contentEquals("")) {
                    item.downloaded = true;
                    item.filename = localURL;
                }
            }
            // Items are changed in place, and the same list object is returned.
            mListViewItems.set(i, item);
        }
        return mListViewItems;
    }


    public static List<DiscussionItem> CourseDiscussionItemCreator(String data, int mode)
            throws Exception {

        JSONObject obj = new JSONObject(data);
        //get next and previous page
        DiscussionFragment.mPrev = obj.getString("previous");
        DiscussionFragment.mNext = obj.getString("next");
        JSONArray contentsArray = obj.getJSONArray("results");
        List<DiscussionItem> mListViewItems = new ArrayList<>();
        for (int i = 0; i < contentsArray.length(); i++) {

            JSONObject object = contentsArray.getJSONObject(i);
            // A thread that fails to parse is logged and skipped, so the list can be shorter than
            // "results".
            try {
                mListViewItems.add(new DiscussionItem(object, mode));
            } catch (Exception e) {
                Log.d(JsonDataHandler.class.getSimpleName(), "Could not parse discussion item", e);
            }
        }
        return mListViewItems;
    }

    public static List<TagItem> CourseDiscussionTagsItemCreator(String data) throws Exception {
        JSONObject object = new JSONObject(data);
        JSONArray tagsArray = object.getJSONArray("tags");
        // The forum's own "id" is the key under which the tag list is also stored in
        // DiscussionFragment.mTags.
        Integer forumID = object.getInt("id");
        List<TagItem> mListViewItems = new ArrayList<>();
        for (int i = 0; i < tagsArray.length(); i++) {
            JSONObject object1 = tagsArray.getJSONObject(i);
            mListViewItems.add(new TagItem(object1));
        }
        //save to static variable
        DiscussionFragment.mTags.put(forumID, mListViewItems);
        return mListViewItems;
    }

    public static ProgressData CourseProgressData(String data) throws Exception {

        Log.d("PROGRESS_DATA", data);
        // Field parsing is left to the ProgressData constructor; here the body only has to be a
        // JSON object.
        JSONObject progressData = new JSONObject(data);
        return new ProgressData(progressData);
    }
}
