/*
 * Reads the callId text of a conference participant element; a missing callId leaves null, and
 * other children are skipped because parsing is not strict.
 */
package com.ralmerix.unity.mobile.android.data.model.callconference;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI <conferenceParticipant><callId>..</callId></conferenceParticipant>
 */
@Root(name = "conferenceParticipant", strict = false)
public class ConferenceParticipant {

    @Element(name = "callId", required = false)
    private String callId;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    @Override
    public String toString() {
        return "ConferenceParticipant{" +
                "callId='" + callId + '\'' +
                '}';
    }
}
