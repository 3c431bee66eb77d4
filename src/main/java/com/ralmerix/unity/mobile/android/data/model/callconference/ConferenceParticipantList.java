/*
 * Stores conference participants in an array while letting the Simple XML framework bind them as a
 * list. A private annotated getter and setter convert between the array and the list.
 */
package com.ralmerix.unity.mobile.android.data.model.callconference;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.Arrays;
import java.util.List;

@Root(name = "ConferenceParticipantList", strict = false)
public class ConferenceParticipantList {

    /**
     * This field is not annotated itself; the framework reaches it only through the annotated
     * method pair below, whose annotations must keep matching.
     */
    private ConferenceParticipant[] conferenceParticipant;

    @ElementList(entry = "conferenceParticipant", inline = true, required = false)
    private List<ConferenceParticipant> getConferenceParticipantList() {
        // Arrays.asList gives a fixed-size view backed by the array, not a copy, and a null array
        // stays null.
        return conferenceParticipant == null ? null : Arrays.asList(conferenceParticipant);
    }

    @ElementList(entry = "conferenceParticipant", inline = true, required = false)
    private void setConferenceParticipantList(List<ConferenceParticipant> list) {
        // toArray copies the list into a new array of exactly its size, and a null list clears the
        // field to null.
        conferenceParticipant = list == null ? null : list.toArray(new ConferenceParticipant[0]);
    }

    public ConferenceParticipant[] getConferenceParticipant() {
        return conferenceParticipant;
    }

    public void setConferenceParticipant(ConferenceParticipant[] conferenceParticipant) {
        this.conferenceParticipant = conferenceParticipant;
    }
}
