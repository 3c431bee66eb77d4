/*
 * Gson target that holds a JSON responsecode as a boxed Integer, which stays null when the field
 * is absent.
 */
package com.ralmerix.unity.mobile.android.data.model.setstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetStatusModel {

    @SerializedName("responsecode")
    @Expose
    private Integer responsecode;

    public Integer getResponsecode() {
        return responsecode;
    }
}
