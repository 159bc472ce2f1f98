/*
 * Serializable Gson model for one app entry: name, identifier, course start, store URL, an enable
 * flag held as text and a timestamp. Each field has a plain setter and getter with no checks. The
 * strings start as "", so a getter returns null only if a setter stored null.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppIdentifierData implements Serializable {
    @SerializedName("app_name")
    private String app_name = "";
    @SerializedName("app_identifier")
    private String app_identifier = "";
    @SerializedName("course_beginning")
    private String course_beginning = "";
    @SerializedName("store_url")
    private String store_url = "";
    @SerializedName("is_enable")
    private String is_enable = "";

    /**
     * Stays 0 until set or read from JSON; nothing here gives it a unit.
     */
    @SerializedName("timestamps")
    private long timestamps = 0L;

    private boolean is_exist = false;

    public AppIdentifierData() {
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setCourse_beginning(String course_beginning) {
        this.course_beginning = course_beginning;
    }

    public void setIs_enable(String is_enable) {
        this.is_enable = is_enable;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

    public String getApp_identifier() {
        return app_identifier;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getCourse_beginning() {
        return course_beginning;
    }

    public String getIs_enable() {
        return is_enable;
    }

    public String getStore_url() {
        return store_url;
    }

    public long getTimestamps() {
        return timestamps;
    }

    public boolean getIs_exist() {
        return is_exist;
    }
}
