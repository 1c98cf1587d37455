/*
 * Forum tag parsed from a JSON object; the class is Serializable.
 */
package com.veldatec.bodhiapp.items;

import java.io.Serializable;

import org.json.JSONObject;

public class TagItem implements Serializable {
    public static final class JsonKeys{
        public static final String id = "id";
        public static final String forum = "forum";
        public static final String title = "title";
        public static final String tag_name = "tag_name";
        public static final String auto_generated = "auto_generated";
    }

    public Integer id;
    public Integer forum;
    public String title;
    public String tag_name;
    public Boolean auto_generated;

    /**
     * All five keys are required. Unlike DiscussionItem, this constructor lets any missing or
     * mistyped key throw to the caller, so a bad tag yields no object.
     */
    public TagItem(JSONObject item) throws  Exception{
        this.id = item.getInt(JsonKeys.id);
        this.forum = item.getInt(JsonKeys.forum);
        this.title = item.getString(JsonKeys.title);
        this.tag_name = item.getString(JsonKeys.tag_name);
        this.auto_generated = item.getBoolean(JsonKeys.auto_generated);
    }
}
