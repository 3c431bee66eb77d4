/*
 * Maps a CallThroughModel root element with one optional imrn child, kept as text. A missing imrn
 * leaves the field null, and toString then prints it as null.
 */
package com.ralmerix.unity.mobile.android.data.model.callthrough;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CallThroughModel")
public class CallThroughModel {

    @Element(name = "imrn", required = false)
    private String imrn;

    public String getImrn() {
        return imrn;
    }

    public void setImrn(String imrn) {
        this.imrn = imrn;
    }

    @Override
    public String toString() {
        return "CallThroughModel{" +
                "imrn='" + imrn + '\'' +
                '}';
    }
}
