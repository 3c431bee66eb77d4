/*
 * Maps a ModeratorPinModel XML document to a flat set of conference settings plus one nested
 * ConferenceSchedule, using Simple XML. Each element is optional, and each setting other than the
 * schedule is kept as the element's raw text. The schedule is parsed into ConferenceSchedule,
 * which in turn holds a ScheduleReservationless object. Getters and setters only read and write
 * the fields, and toString joins them for logging.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, elements in the XML that have no matching field are skipped rather
 * than raising an error during deserialization.
 */
@Root(name = "ModeratorPinModel", strict = false)
public class ModeratorPinModel {

    /**
     * Flags such as restrictParticipants and muteAllAttendeesOnEntry stay as the raw element text,
     * not booleans, so any interpretation of their values happens in the caller.
     */
    @Element(name = "conferenceTitle", required = false)
    private String conferenceTitle;

    @Element(name = "restrictParticipants", required = false)
    private String restrictParticipants;

    @Element(name = "muteAllAttendeesOnEntry", required = false)
    private String muteAllAttendeesOnEntry;

    /**
     * Kept as a String, so leading zeros and the exact digits in the XML are preserved as sent.
     */
    @Element(name = "moderatorPin", required = false)
    private String moderatorPin;

    /**
     * Parsed as a nested object, so reaching the reservationless schedule takes two steps:
     * getConferenceSchedule and then getScheduleReservationless. Either step can return null.
     */
    @Element(name = "conferenceSchedule", required = false)
    private ConferenceSchedule conferenceSchedule;

    @Element(name = "attendeeNotification", required = false)
    private String attendeeNotification;

    @Element(name = "endConferenceOnModeratorExit", required = false)
    private String endConferenceOnModeratorExit;

    @Element(name = "requireSecurityPin", required = false)
    private String requireSecurityPin;

    @Element(name = "moderatorRequired", required = false)
    private String moderatorRequired;

    @Element(name = "allowUniqueIdentifier", required = false)
    private String allowUniqueIdentifier;

    /**
     * Accessors only read or write the fields. Any value absent from the XML comes back as null.
     */
    public String getConferenceTitle() {
        return conferenceTitle;
    }

    public void setConferenceTitle(String conferenceTitle) {
        this.conferenceTitle = conferenceTitle;
    }

    public String getRestrictParticipants() {
        return restrictParticipants;
    }

    public void setRestrictParticipants(String restrictParticipants) {
        this.restrictParticipants = restrictParticipants;
    }

    public String getMuteAllAttendeesOnEntry() {
        return muteAllAttendeesOnEntry;
    }

    public void setMuteAllAttendeesOnEntry(String muteAllAttendeesOnEntry) {
        this.muteAllAttendeesOnEntry = muteAllAttendeesOnEntry;
    }

    public String getModeratorPin() {
        return moderatorPin;
    }

    public void setModeratorPin(String moderatorPin) {
        this.moderatorPin = moderatorPin;
    }

    public ConferenceSchedule getConferenceSchedule() {
        return conferenceSchedule;
    }

    public void setConferenceSchedule(ConferenceSchedule conferenceSchedule) {
        this.conferenceSchedule = conferenceSchedule;
    }

    public String getAttendeeNotification() {
        return attendeeNotification;
    }

    public void setAttendeeNotification(String attendeeNotification) {
        this.attendeeNotification = attendeeNotification;
    }

    public String getEndConferenceOnModeratorExit() {
        return endConferenceOnModeratorExit;
    }

    public void setEndConferenceOnModeratorExit(String endConferenceOnModeratorExit) {
        this.endConferenceOnModeratorExit = endConferenceOnModeratorExit;
    }

    public String getRequireSecurityPin() {
        return requireSecurityPin;
    }

    public void setRequireSecurityPin(String requireSecurityPin) {
        this.requireSecurityPin = requireSecurityPin;
    }

    public String getModeratorRequired() {
        return moderatorRequired;
    }

    public void setModeratorRequired(String moderatorRequired) {
        this.moderatorRequired = moderatorRequired;
    }

    public String getAllowUniqueIdentifier() {
        return allowUniqueIdentifier;
    }

    public void setAllowUniqueIdentifier(String allowUniqueIdentifier) {
        this.allowUniqueIdentifier = allowUniqueIdentifier;
    }

    /**
     * String fields are wrapped in single quotes, while conferenceSchedule is printed through
     * ConferenceSchedule's own toString.
     */
    @Override
    public String toString() {
        return "ModeratorPinModel{" +
                "conferenceTitle='" + conferenceTitle + '\'' +
                ", restrictParticipants='" + restrictParticipants + '\'' +
                ", muteAllAttendeesOnEntry='" + muteAllAttendeesOnEntry + '\'' +
                ", moderatorPin='" + moderatorPin + '\'' +
                ", conferenceSchedule=" + conferenceSchedule +
                ", attendeeNotification='" + attendeeNotification + '\'' +
                ", endConferenceOnModeratorExit='" + endConferenceOnModeratorExit + '\'' +
                ", requireSecurityPin='" + requireSecurityPin + '\'' +
                ", moderatorRequired='" + moderatorRequired + '\'' +
                ", allowUniqueIdentifier='" + allowUniqueIdentifier + '\'' +
                '}';
    }
}
