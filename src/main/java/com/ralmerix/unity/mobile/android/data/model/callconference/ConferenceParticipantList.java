package com.ralmerix.unity.mobile.android.data.model.callconference;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ConferenceParticipantList", strict = false)
public class ConferenceParticipantList {

    @Element(name = "conferenceParticipant",required = false)
    private ConferenceParticipant[] conferenceParticipant;

    public ConferenceParticipant[] getConferenceParticipant() {
        return conferenceParticipant;
    }

    public void setConferenceParticipant(ConferenceParticipant[] conferenceParticipant) {
        this.conferenceParticipant = conferenceParticipant;
    }
}
