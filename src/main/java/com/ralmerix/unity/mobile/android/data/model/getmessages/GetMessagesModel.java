/*
 * Gson binding for the top-level messages response; data is null when the JSON has no data key.
 */
package com.ralmerix.unity.mobile.android.data.model.getmessages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMessagesModel {

    @SerializedName("data")
    @Expose
    private List<GetMessagesData> data;

    public List<GetMessagesData> getData() {
        return data;
    }
}
