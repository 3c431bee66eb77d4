/*
 * Binds a MeetMeConferenceModel XML document to one object whose fields are all read from a single
 * nested userBridge element, using Simple XML. It exposes plain getters and setters and a toString
 * for logging. Each field is optional, so any value missing from the XML stays null. The root is
 * not marked strict=false, so under Simple's default every child element in the XML must map to a
 * field.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.meetmeconference;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "MeetMeConferenceModel")
public class MeetMeConferenceModel {

    @Path(value = "userBridge")
    @Element(name = "extension", required = false)
    private String extension;

    @Path(value = "userBridge")
    @Element(name = "bridgeId", required = false)
    private String bridgeId;

    @Path(value = "userBridge")
    @Element(name = "phoneNumber", required = false)
    private String phoneNumber;

    @Path(value = "userBridge")
    @Element(name = "bridgeUri", required = false)
    private String bridgeUri;

    @Path(value = "userBridge")
    @Element(name = "name", required = false)
    private String name;

    /**
     * Unlike the other fields, ports is read into a nested Ports object rather than kept as text.
     */
    @Path(value = "userBridge")
    @Element(name = "ports", required = false)
    private Ports ports;

    /**
     * Flags such as isActive and allowIndividualOutDial are kept as the raw element text, not
     * parsed to booleans, so callers compare the strings themselves.
     */
    @Path(value = "userBridge")
    @Element(name = "isActive", required = false)
    private String isActive;

    @Path(value = "userBridge")
    @Element(name = "allowIndividualOutDial", required = false)
    private String allowIndividualOutDial;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBridgeUri() {
        return bridgeUri;
    }

    public void setBridgeUri(String bridgeUri) {
        this.bridgeUri = bridgeUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Ports getPorts() {
        return ports;
    }

    public void setPorts(Ports ports) {
        this.ports = ports;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getAllowIndividualOutDial() {
        return allowIndividualOutDial;
    }

    public void setAllowIndividualOutDial(String allowIndividualOutDial) {
        this.allowIndividualOutDial = allowIndividualOutDial;
    }

    /**
     * The output is labelled UserBridge, after the nested element the fields come from, and quotes
     * each String field; ports is printed through its own toString.
     */
    @Override
    public String toString() {
        return "UserBridge{" +
                "extension='" + extension + '\'' +
                ", bridgeId='" + bridgeId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", bridgeUri='" + bridgeUri + '\'' +
                ", name='" + name + '\'' +
                ", ports=" + ports +
                ", isActive='" + isActive + '\'' +
                ", allowIndividualOutDial='" + allowIndividualOutDial + '\'' +
                '}';
    }
}
