/*
 * Holds an IM status record that Gson fills from JSON, with each field bound to a lowercase key.
 */
package com.ralmerix.unity.mobile.android.data.model.getstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetImStatusData {

    /**
     * SerializedName fixes the JSON key regardless of the field name; Expose only matters when the
     * Gson instance is built to exclude fields lacking it.
     */
    @SerializedName("userid")
    @Expose
    private String userid;


    /**
     * Boxed Boolean, so a missing or null isonline key leaves null rather than false; unboxing it
     * without a check throws NullPointerException.
     */
    @SerializedName("isonline")
    @Expose
    private Boolean isonline;


    @SerializedName("extensionstatus")
    @Expose
    private String extensionstatus;


    public String getUserid() {
        return userid;
    }


    public void setUserid(String userid) {
        this.userid = userid;
    }


    public Boolean getIsonline() {
        return isonline;
    }


    public void setIsonline(Boolean isonline) {
        this.isonline = isonline;
    }


    public String getExtensionstatus() {
        return extensionstatus;
    }


    public void setExtensionstatus(String extensionstatus) {
        this.extensionstatus = extensionstatus;
    }


    @Override
    public String toString() {
        return "GetImStatusData{" +
                "userid='" + userid + '\'' +
                ", isonline=" + isonline +
                ", extensionstatus='" + extensionstatus + '\'' +
                '}';
    }
}
