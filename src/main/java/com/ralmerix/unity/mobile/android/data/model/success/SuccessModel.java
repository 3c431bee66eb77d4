/*
 * Gson reads the JSON responsecode field into a boxed Integer here, which remains null if the
 * response omits it.
 */
package com.ralmerix.unity.mobile.android.data.model.success;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuccessModel {

    @SerializedName("responsecode")
    @Expose
    private Integer responsecode;

    public Integer getResponsecode() {
        return responsecode;
    }
}
