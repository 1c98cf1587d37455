/*
 * Plain holder for the ids, file name, type and title that locate one piece of course material. It
 * has no logic, and every field is public and mutable.
 */
package com.veldatec.bodhiapp.items;

public class AddressItem {
        public Integer id,course_id,content_id,type,video_id,playlist_id;
        public String filename,title;
        public AddressItem(Integer id,Integer course_id,Integer content_id,Integer playlist_id,Integer video_id,String filename,Integer type,String title){
            this.id = id;
            this.course_id = course_id;
            this.content_id = content_id;
            this.playlist_id = playlist_id;
            this.video_id = video_id;
            this.filename = filename;
            this.type = type;
            this.title = title;
        }
    /**
     * Leaves id null and sets every other field as the full constructor does. The parameters put
     * playlist_id before video_id, which is not the order the fields are declared in.
     */
    public AddressItem(Integer course_id,Integer content_id,Integer playlist_id,Integer video_id,String filename,Integer type,String title){
        this.course_id = course_id;
        this.content_id = content_id;
        this.playlist_id = playlist_id;
        this.video_id = video_id;
        this.filename = filename;
        this.type = type;
        this.title = title;
    }
}
