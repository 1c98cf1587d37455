/*
 * Generic list row: a title plus an optional subtitle, numeric id, remote image url or local image
 * resource, and a flag for showing the subtitle. The class is Serializable.
 */
package com.veldatec.bodhiapp.items;

import java.io.Serializable;

public class GenericListViewItem implements Serializable{
    public Integer id;
    public String title;
    public String subtitle;
    public String image_url;
    public Integer img_res;
    /**
     * Defaults to false; only the constructor whose last parameter is a Boolean sets it.
     */
    public Boolean show_subtext = false;


    public GenericListViewItem(String title){
        this.title = title;
    }

    public GenericListViewItem(String title, String subtitle){
        this.title = title;
        this.subtitle = subtitle;
    }
    /**
     * Takes the same two values as the next constructor, in the opposite order; both set only
     * title and img_res.
     */
    public GenericListViewItem(Integer img_res, String title){
        this.title = title;
        this.img_res = img_res;
    }

    public GenericListViewItem(String title, Integer img_res) {
        this.title = title;
        this.img_res = img_res;
    }

    public GenericListViewItem(String title, Integer img_res, String subtitle){
        this.title = title;
        this.img_res = img_res;
        this.subtitle = subtitle;
    }
    public GenericListViewItem(String title, Integer img_res, String subtitle, Boolean show_subtext){
        this.title = title;
        this.img_res = img_res;
        this.subtitle = subtitle;
        this.show_subtext = show_subtext;
    }
    /**
     * The only constructor that sets image_url; img_res stays null.
     */
    public GenericListViewItem(String title, String subtitle, Integer id, String image_url){
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
        this.image_url = image_url;
    }

    public GenericListViewItem(String title, Integer img_res, String subtitle, Integer id){
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
        this.img_res = img_res;
    }
}
