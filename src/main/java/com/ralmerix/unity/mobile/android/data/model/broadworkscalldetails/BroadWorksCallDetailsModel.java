/*
 * Simple XML mapping for call details: a flat set of optional string fields plus nested Redirect,
 * Endpoint and RemoteParty objects, filled by the framework through its field annotations. Because
 * strict is false, child elements that have no matching field are skipped instead of failing the
 * parse. Each field is optional, so any element absent from the input stays null, and callers must
 * null-check every getter, including the nested objects.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "BroadWorksCallDetailsModel", strict = false)
public class BroadWorksCallDetailsModel {

    /**
     * Mapped as a child element named xmlns, not as the namespace attribute, so it is filled only
     * when such an element is present.
     */
    @Element(name = "xmlns", required = false)
    private String xmlns;

    @Element(name = "callId", required = false)
    private String callId;

    /**
     * Nested elements are read into their own types; Endpoint and RemoteParty strip a tel: prefix
     * from their addresses when read through their getters.
     */
    @Element(name = "redirect", required = false)
    private Redirect redirect;

    @Element(name = "endpoint", required = false)
    private Endpoint endpoint;

    @Element(name = "appearance", required = false)
    private String appearance;

    @Element(name = "extTrackingId", required = false)
    private String extTrackingId;

    /**
     * Times, flags and state are kept as the raw text of their elements; nothing here parses or
     * validates them, so any conversion is up to the caller.
     */
    @Element(name = "answerTime", required = false)
    private String answerTime;

    @Element(name = "personality", required = false)
    private String personality;

    @Element(name = "remoteParty", required = false)
    private RemoteParty remoteParty;

    @Element(name = "diversionInhibited", required = false)
    private String diversionInhibited;

    @Element(name = "startTime", required = false)
    private String startTime;

    @Element(name = "state", required = false)
    private String state;


    /**
     * No-argument constructor the framework uses to create the object before setting the annotated
     * fields directly by reflection; the setters below are not called during parsing.
     */
    public BroadWorksCallDetailsModel() {
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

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

    public String getExtTrackingId() {
        return extTrackingId;
    }

    public void setExtTrackingId(String extTrackingId) {
        this.extTrackingId = extTrackingId;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public RemoteParty getRemoteParty() {
        return remoteParty;
    }

    public void setRemoteParty(RemoteParty remoteParty) {
        this.remoteParty = remoteParty;
    }

    public String getDiversionInhibited() {
        return diversionInhibited;
    }

    public void setDiversionInhibited(String diversionInhibited) {
        this.diversionInhibited = diversionInhibited;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Debug text listing every field except xmlns; nested objects render through their own
     * toString, and missing values print as null.
     */
    @Override
    public String toString() {
        return "BroadWorksCallDetailsModel{" +
                "callId='" + callId + '\'' +
                ", redirect=" + redirect +
                ", endpoint=" + endpoint +
                ", appearance='" + appearance + '\'' +
                ", extTrackingId='" + extTrackingId + '\'' +
                ", answerTime='" + answerTime + '\'' +
                ", personality='" + personality + '\'' +
                ", remoteParty=" + remoteParty +
                ", diversionInhibited='" + diversionInhibited + '\'' +
                ", startTime='" + startTime + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
