package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.events;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI event pushed by the IM server (FCM BWMESSAGE), read only to learn the eventData type:
 * <xsi:Event ..><xsi:eventData xsi1:type="xsi:CallReceivedEvent">..</xsi:eventData></xsi:Event>
 */
@Root(name = "Event", strict = false)
public class EventsModel {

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
        return "EventsModel{" +
                "eventData=" + eventData +
                '}';
    }
}
