/*
 * Maps one conference entry of a meet-me bridge listing with Simple XML. Each of the seven fields
 * is an optional child element of the same name, read as text; a missing one leaves null, and
 * unlisted elements are skipped. The field names match ConferenceBridgeModel's, so values can be
 * copied across one to one.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * One <userConference> of XSI GET services/meetmeconference/{bridgeId}.
 */
@Root(name = "userConference", strict = false)
public class UserConference {

    /**
     * Each entry carries its own bridgeId and bridgeName, so an entry taken out of the list still
     * names its bridge.
     */
    @Element(name = "bridgeId", required = false)
    private String bridgeId;

    @Element(name = "bridgeName", required = false)
    private String bridgeName;

    @Element(name = "conferenceId", required = false)
    private String conferenceId;

    /**
     * conferenceUri is stored exactly as received; no parsing or checking happens here.
     */
    @Element(name = "conferenceUri", required = false)
    private String conferenceUri;

    /**
     * status and type are free text, not enums, so an unexpected server value passes through
     * unchanged and callers must handle it.
     */
    @Element(name = "status", required = false)
    private String status;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "type", required = false)
    private String type;

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceUri() {
        return conferenceUri;
    }

    public void setConferenceUri(String conferenceUri) {
        this.conferenceUri = conferenceUri;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints all seven fields, with null ones shown as the word null.
     */
    @Override
    public String toString() {
        return "UserConference{" +
                "bridgeId='" + bridgeId + '\'' +
                ", bridgeName='" + bridgeName + '\'' +
                ", conferenceId='" + conferenceId + '\'' +
                ", conferenceUri='" + conferenceUri + '\'' +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
