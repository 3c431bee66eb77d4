/*
 * Header row of the notification list holding id, name and time as text; getType always returns
 * TYPE_TITLE (0), and each field stays null until its setter is called.
 */
package com.ralmerix.unity.mobile.android.data.model.notify;

public class TitleItem extends ViewItem {

    private String id;
    private String name;
    private String time;

    @Override
    public int getType() {
        return ViewItem.TYPE_TITLE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
