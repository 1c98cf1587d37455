/*
 * Model of one forum post or reply parsed from a JSON object, with helpers that format the author
 * name, dates and tag titles. The JSON constructor reads title, subscription and tags only in
 * discussions mode, so an item parsed in any other mode keeps those null or empty. Parsing stops
 * at the first missing or mistyped key and only logs it, so every later field keeps its default.
 * getEmptyItem builds a placeholder without the panel.
 */
package com.veldatec.bodhiapp.items;

import android.content.Context;
import android.util.Log;

import com.veldatec.bodhiapp.fragments.DiscussionFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussionItem implements Serializable {
    public String title;
    public String content;
    public Integer id;
    public Integer forum;
    /**
     * The counters default to 0, so a partly parsed item still has numbers; the Boolean flags stay
     * null until they are parsed.
     */
    public Integer spam_count = 0;
    public Integer upvotes = 0;
    public Integer children_count = 0;
    public Integer popularity = 0;
    public Integer hit_count = 0;
    public Integer downvotes = 0;
    public String created;
    public Boolean pinned;
    public String modified;
    public Boolean anonymous;
    public Boolean disabled;
    public Boolean subscribed;
    public UserItem author;
    public List<TagItem> tags;
    /**
     * True for parsed posts; only getEmptyItem sets it to false.
     */
    public Boolean show_panel = true;

    public static final class JsonKeys{
        public static final String title = "title";
        public static final String content = "content";
        public static final String id = "id";
        public static final String forum = "forum";
        public static final String spam_count = "spam_count";
        public static final String upvotes = "upvotes";
        public static final String children_count = "children_count";
        public static final String popularity = "popularity";
        public static final String hit_count = "hit_count";
        public static final String downvotes = "downvotes";
        public static final String created = "created";
        public static final String pinned = "pinned";
        public static final String modified = "modified";
        public static final String anonymous = "anonymous";
        public static final String disabled = "disabled";
        public static final String author = "author";
        public static final String tags = "tags";
        public static final String subscribed = "subscribed";
    }

    /**
     * Leaves everything except tags and the counter defaults unset; tags is non-null after either
     * constructor.
     */
    public DiscussionItem(){
        tags = new ArrayList<>();
    }

    /**
     * Fields are read one by one inside a single try. If spam_count fails, for example, content,
     * author, id and forum are already set, but upvotes through modified stay at their defaults.
     * The author value is read as a string and passed to UserItem.
     */
    public DiscussionItem(JSONObject item, int mode){
        tags = new ArrayList<>();
        try{
            if(mode == DiscussionFragment.MODE_DISCUSSIONS){
                this.title = item.getString(JsonKeys.title);
                this.subscribed = item.getBoolean(JsonKeys.subscribed);
            }
            this.content = item.getString(JsonKeys.content);
            this.author = new UserItem(item.getString(JsonKeys.author));
            this.id = item.getInt(JsonKeys.id);
            this.forum = item.getInt(JsonKeys.forum);
            this.spam_count = item.getInt(JsonKeys.spam_count);
            this.upvotes = item.getInt(JsonKeys.upvotes);
            this.downvotes = item.getInt(JsonKeys.downvotes);
            this.popularity = item.getInt(JsonKeys.popularity);
            this.hit_count = item.getInt(JsonKeys.hit_count);
            this.children_count = item.getInt(JsonKeys.children_count);
            this.pinned = item.getBoolean(JsonKeys.pinned);
            this.anonymous = item.getBoolean(JsonKeys.anonymous);
            this.disabled = item.getBoolean(JsonKeys.disabled);
            // Each tag object becomes a TagItem. A bad tag throws out of the loop, which also
            // skips created and modified.
            if(mode == DiscussionFragment.MODE_DISCUSSIONS){
                JSONArray tags = item.getJSONArray(JsonKeys.tags);
                for(int i=0; i<tags.length(); i++){
                    this.tags.add(new TagItem(tags.getJSONObject(i)));
                }
            }
            this.created = item.getString(JsonKeys.created);
            this.modified = item.getString(JsonKeys.modified);
        }   catch (Exception e){
            Log.d(DiscussionItem.class.getSimpleName(), "Could not parse json", e);
        }
    }

    public static DiscussionItem getEmptyItem(String title, String content){
        DiscussionItem item = new DiscussionItem();
        item.title = title;
        item.content = content;
        item.show_panel = false;
        return item;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "Hello"; an
     * empty string returns "".
     */
    private String capitalize(String st){
        if(st.length()<=0) return "";
        return Character.toUpperCase(st.charAt(0)) + st.substring(1).toLowerCase();
    }

    /**
     * Returns "Anonymous" when the author is missing or flagged null. When both name parts are
     * empty it returns the capitalized username; otherwise it joins the capitalized first and last
     * names with a space.
     */
    public String getAuthor(){
        if(author==null || author.is_null) return "Anonymous";
        if(author.firstname.length() + author.lastname.length()==0) return capitalize(author.username);
        return capitalize(author.firstname) + " " + capitalize(author.lastname);
    }

    /**
     * Passes the raw created string through TimestampItem and returns that item's date text.
     */
    public String getCreated(Context context){
        TimestampItem item = new TimestampItem(context, created);
        return item.date;
    }

    public String getModified(Context context){
        TimestampItem item = new TimestampItem(context, modified);
        return item.date;
    }

    /**
     * Returns a new list of tag titles in parse order; the list is empty when no tags were parsed.
     */
    public List<String> getTags(){
        List<String> str_tags = new ArrayList<>();
        for(TagItem item : tags){
            str_tags.add(item.title);
        }
        return str_tags;
    }
}
