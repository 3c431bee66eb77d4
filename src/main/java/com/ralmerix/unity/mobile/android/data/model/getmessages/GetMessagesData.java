/*
 * Gson binding for one item of a messages response, reading id and message; a missing id stays 0
 * and a missing message stays null.
 */
package com.ralmerix.unity.mobile.android.data.model.getmessages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMessagesData {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("message")
    @Expose
    private String message;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
