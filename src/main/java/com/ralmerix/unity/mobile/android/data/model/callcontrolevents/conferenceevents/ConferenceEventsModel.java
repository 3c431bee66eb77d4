/*
 * Root mapping for a conference event: Simple XML reads the Event element and passes its eventData
 * child to this package's EventData, ignoring other children because strict is false.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI conference event: <xsi:Event>..<xsi:eventData xsi1:type="xsi:ConferenceStartedEvent"><xsi:conference>..</xsi:conference></xsi:eventData></xsi:Event>
 */
@Root(name = "Event", strict = false)
public class ConferenceEventsModel {

    /**
     * Optional, so an event without eventData still parses and leaves this null; check it before
     * use.
     */
    @Element(name = "eventData", required = false)
    private EventData eventData;

    public EventData getEventData() {
        return eventData;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        return "ConferenceEventsModel{" +
                "eventData=" + eventData +
                '}';
    }
}
