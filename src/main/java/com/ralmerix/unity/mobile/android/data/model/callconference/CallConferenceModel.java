/*
 * Describes a call conference parsed from XML with the Simple XML framework. An Endpoint and a
 * ConferenceParticipantList come in as nested elements, and appearance, state and xmlns come in as
 * text, all of them optional.
 */
package com.ralmerix.unity.mobile.android.data.model.callconference;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false ignores child elements that are not mapped below. Each field also names its XML tag
 * explicitly, so renaming a Java field does not change the format it reads.
 */
@Root(name = "CallConferenceModel",strict = false)
public class CallConferenceModel {

    @Element(name ="endpoint",required = false)
    private Endpoint endpoint;

    @Element(name = "appearance",required = false)
    private String appearance;

    @Element(name = "conferenceParticipantList",required = false)
    private ConferenceParticipantList conferenceParticipantList;

    @Element(name = "state",required = false)
    private String state;

    /**
     * Mapped as an ordinary optional child element named xmlns, read the same way as state and
     * appearance.
     */
    @Element(name = "xmlns",required = false)
    private String xmlns;

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public ConferenceParticipantList getConferenceParticipantList() {
        return conferenceParticipantList;
    }

    public void setConferenceParticipantList(ConferenceParticipantList conferenceParticipantList) {
        this.conferenceParticipantList = conferenceParticipantList;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // xmlns is left out of this string, while the endpoint and the participant list print
        // through their own toString.
        return "CallConferenceModel{" +
                "endpoint=" + endpoint +
                ", appearance='" + appearance + '\'' +
                ", conferenceParticipantList=" + conferenceParticipantList +
                ", state='" + state + '\'' +
                '}';
    }
}
