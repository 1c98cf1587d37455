/*
 * Row model for a content list. A row holds either a course content entry, with a file and
 * download flags, or a quiz question entry, with a video file and markers, or it is a placeholder
 * flagged by isEmpty.
 */
package com.veldatec.bodhiapp.items;

import java.util.List;

public class ContentListViewItem {
    // For course content item
    public Integer id;
    public String title;
    public String type;
    public String description;
    public String file;
    /**
     * The download flags start false and filename starts empty; nothing in this class changes
     * them.
     */
    public boolean downloaded = false;
    public boolean download_in_progress = false;
    public String filename = "";
    public boolean isEmpty = false;
    // For quiz question item
    public String video_file;
    public List<String[]> markers;

    public ContentListViewItem(Integer id, String title, String description, String type, String file) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.file = file;
    }

    public ContentListViewItem(Integer id, String title, String description, String video_file, List<String[]> markers, String type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.video_file = video_file;
        this.markers = markers;
        this.type = type;
    }

    public ContentListViewItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * Builds a placeholder row. Only title and description are set, id and type stay null, and
     * this is the only place in the class that sets isEmpty to true.
     */
    public static ContentListViewItem getEmptyItem(String title, String description) {
        ContentListViewItem i = new ContentListViewItem(title, description);
        i.isEmpty = true;
        return i;
    }
}
