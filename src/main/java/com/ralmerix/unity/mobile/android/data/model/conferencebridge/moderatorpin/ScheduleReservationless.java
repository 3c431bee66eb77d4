/*
 * Holds the start and end time of a reservationless conference schedule as two optional strings
 * read by Simple XML.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.moderatorpin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * Reservationless conference schedule: <scheduleReservationless><startTime>..</startTime><endTime>..</endTime></scheduleReservationless>
 */
@Root(name = "scheduleReservationless", strict = false)
public class ScheduleReservationless {

    /**
     * Raw timestamp text; nothing here parses it or checks that it comes before endTime.
     */
    @Element(name = "startTime", required = false)
    private String startTime;

    /**
     * Null when the element is absent, which callers must allow for before comparing or formatting
     * it.
     */
    @Element(name = "endTime", required = false)
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "ScheduleReservationless{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
