/*
 * Holds the eventData of a conference event: the type attribute naming the event kind and a single
 * conference child, both optional, with unmapped content skipped.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * eventData of the XSI conference events (ConferenceStartedEvent, ConferenceHeldEvent ...): one <conference>.
 */
@Root(name = "eventData", strict = false)
public class EventData {

    @Attribute(name = "type", required = false)
    private String type;

    /**
     * Only one conference element is mapped; when it is absent this stays null, unlike getCalls in
     * the call events' EventData, which never returns null.
     */
    @Element(name = "conference", required = false)
    private Conference conference;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Conference getConference() {
        return conference;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    @Override
    public String toString() {
        return "EventData{" +
                "type='" + type + '\'' +
                ", conference=" + conference +
                '}';
    }
}
