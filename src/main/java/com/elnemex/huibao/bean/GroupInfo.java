/*
 * Plain holder for a group's name and id, plus a second id field, a manager value and an
 * ImageView. The constructors set only name and id, with or without the view; the other fields are
 * set through setters and start null.
 */
package com.elnemex.huibao.bean;

import android.widget.ImageView;

public class GroupInfo {
    private String strgroup_name;
    /**
     * Holds an Android ImageView instance rather than image data, so the object is tied to a view
     * created in some UI.
     */
    private ImageView strgroup_image;
    private String strgroup_id;
    private String id;

    public GroupInfo() {
    }

    public GroupInfo(String strgroup_name, String strgroup_id) {
        this.strgroup_name = strgroup_name;
        this.strgroup_id = strgroup_id;
    }

    public GroupInfo(String strgroup_name, ImageView strgroup_image, String strgroup_id) {
        this.strgroup_name = strgroup_name;
        this.strgroup_image = strgroup_image;
        this.strgroup_id = strgroup_id;
    }

    public String getStrgroup_name() {
        return strgroup_name;
    }

    public void setStrgroup_name(String strgroup_name) {
        this.strgroup_name = strgroup_name;
    }

    public ImageView getStrgroup_image() {
        return strgroup_image;
    }

    public void setStrgroup_image(ImageView strgroup_image) {
        this.strgroup_image = strgroup_image;
    }

    public String getStrgroup_id() {
        return strgroup_id;
    }

    public void setStrgroup_id(String strgroup_id) {
        this.strgroup_id = strgroup_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStrgroup_manager() {
        return strgroup_manager;
    }

    public void setStrgroup_manager(String strgroup_manager) {
        this.strgroup_manager = strgroup_manager;
    }

    /**
     * Declared after its accessors, which Java permits; it stays null until setStrgroup_manager is
     * called.
     */
    private String strgroup_manager;

}
