/*
 * Maps the eventData element of a call event with Simple XML: the type attribute plus the call
 * elements under it. strict=false makes the reader skip anything not mapped here.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/*
 * eventData of the XSI call events (CallReceivedEvent, CallAnsweredEvent, CallReleasedEvent ...): one <call>.
 */
@Root(name = "eventData", strict = false)
public class EventData {

    @Attribute(name = "type", required = false)
    private String type;

    /**
     * inline=true means the call elements sit directly under eventData, with no wrapping list
     * element, and each one becomes a Call.
     */
    @ElementList(entry = "call", inline = true, required = false, empty = false)
    private List<Call> calls;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Creates and stores a list when none is held, so callers can loop or add without a null
     * check; the list returned is the field itself, so changing it changes this object.
     */
    public List<Call> getCalls() {
        if (calls == null) {
            calls = new ArrayList<>();
        }
        return calls;
    }

    public void setCalls(List<Call> calls) {
        this.calls = calls;
    }

    @Override
    public String toString() {
        return "EventData{" +
                "type='" + type + '\'' +
                ", calls=" + calls +
                '}';
    }
}
