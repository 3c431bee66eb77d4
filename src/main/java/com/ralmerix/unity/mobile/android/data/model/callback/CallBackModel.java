/*
 * Holds a call ID and an external tracking ID read from a CallBackModel root element, both
 * optional and null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.callback;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Strict is left at its default, so an unknown child element makes parsing fail; the root name is
 * given explicitly rather than taken from the class.
 */
@Root(name = "CallBackModel")
public class CallBackModel {

    @Element(name = "callId", required = false)
    private String callId;

    @Element(name = "externalTrackingId", required = false)
    private String externalTrackingId;


    public CallBackModel() {
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getExternalTrackingId() {
        return externalTrackingId;
    }

    public void setExternalTrackingId(String externalTrackingId) {
        this.externalTrackingId = externalTrackingId;
    }

    @Override
    public String toString() {
        return "CallBackModel{" +
                "callId='" + callId + '\'' +
                ", externalTrackingId='" + externalTrackingId + '\'' +
                '}';
    }
}
