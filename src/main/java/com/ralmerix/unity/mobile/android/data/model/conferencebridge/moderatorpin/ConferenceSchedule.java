/*
 * Wraps one optional scheduleReservationless element in a ConferenceSchedule node for Simple XML.
 * Because strict is false, other child elements are ignored instead of failing the parse.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ConferenceSchedule", strict = false)
public class ConferenceSchedule {

    /**
     * Left null when the XML has no scheduleReservationless element.
     */
    @Element(name = "scheduleReservationless", required = false)
    private ScheduleReservationless scheduleReservationless;

    public ScheduleReservationless getScheduleReservationless() {
        return scheduleReservationless;
    }

    public void setScheduleReservationless(ScheduleReservationless scheduleReservationless) {
        this.scheduleReservationless = scheduleReservationless;
    }

    @Override
    public String toString() {
        return "ConferenceSchedule{" +
                "scheduleReservationless=" + scheduleReservationless +
                '}';
    }
}
