/*
 * Gson binding for an IM status response: responsecode is a boxed Integer, so an absent code reads
 * as null rather than 0, and data holds the GetImStatusData items.
 */
package com.ralmerix.unity.mobile.android.data.model.getstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetImStatusModel {

    @SerializedName("responsecode")
    @Expose
    private Integer responsecode;

    @SerializedName("data")
    @Expose
    private List<GetImStatusData> data;

    public Integer getResponsecode() {
        return responsecode;
    }

    public List<GetImStatusData> getData() {
        return data;
    }
}
