/*
 * Groups two nested objects read from the optional incomingCalls and incomingCallNotify child
 * elements. Here incomingCalls maps to an IncomingCalls object, whereas Busy and Unavailable read
 * an element of the same name as plain text, so the two shapes must not be mixed up. Absent
 * children leave their fields null.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AvailableOutOfOffice")
public class AvailableOutOfOffice {

    @Element(name = "incomingCalls",required = false)
    private IncomingCalls incomingCalls;

    @Element(name = "incomingCallNotify",required = false)
    private IncomingCallNotify incomingCallNotify;

    public IncomingCalls getIncomingCalls() {
        return incomingCalls;
    }

    public void setIncomingCalls(IncomingCalls incomingCalls) {
        this.incomingCalls = incomingCalls;
    }

    public IncomingCallNotify getIncomingCallNotify() {
        return incomingCallNotify;
    }

    public void setIncomingCallNotify(IncomingCallNotify incomingCallNotify) {
        this.incomingCallNotify = incomingCallNotify;
    }

    @Override
    public String toString() {
        return "AvailableOutOfOffice{" +
                "incomingCalls=" + incomingCalls +
                ", incomingCallNotify=" + incomingCallNotify +
                '}';
    }
}
