/*
 * Maps one call entry with optional callId, inConference and uri child elements, all kept as text.
 * The root is non-strict, so extra elements or attributes in the entry are ignored, and each
 * missing element leaves its field null. CheckBroadWorksCallModel collects these as its list
 * items.
 */
package com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Call {

    @Element(required = false)
    private String callId;

    @Element(required = false)
    private String inConference;

    @Element(required = false)
    private String uri;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getInConference() {
        return inConference;
    }

    public void setInConference(String inConference) {
        this.inConference = inConference;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "Call{" +
                "callId='" + callId + '\'' +
                ", inConference='" + inConference + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
