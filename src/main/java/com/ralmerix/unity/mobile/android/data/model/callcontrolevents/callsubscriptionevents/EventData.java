/*
 * Maps an event payload: a type attribute, a hook status, the calls and an optional conference.
 * Calls may come wrapped in a calls element or as call elements placed straight inside eventData,
 * so two separate lists are mapped. getCalls merges them into one list for callers, and setCalls
 * writes back into the wrapped form only.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.callsubscriptionevents;

import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents.Conference;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/*
 * eventData of xsi:CallSubscriptionEvent (<hookStatus/>, <calls><call/>..</calls>, optional <conference/>)
 * and of xsi:CallRedirectedEvent (<call/>).
 */
@Root(name = "eventData", strict = false)
public class EventData {

    @Attribute(name = "type", required = false)
    private String type;

    @Element(name = "hookStatus", required = false)
    private String hookStatus;

    /**
     * A wrapped list: the call entries are read from inside a calls element.
     */
    @ElementList(name = "calls", required = false, empty = false)
    private List<Call> callList;

    /**
     * An inline list: call elements that sit directly under eventData, with no wrapper.
     */
    @ElementList(entry = "call", inline = true, required = false, empty = false)
    private List<Call> call;

    @Element(name = "conference", required = false)
    private Conference conference;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHookStatus() {
        return hookStatus;
    }

    public void setHookStatus(String hookStatus) {
        this.hookStatus = hookStatus;
    }

    /*
     * All calls of the event: the <calls> list and/or the single <call>.
     */
    public List<Call> getCalls() {
        // A new list is built on each call, with wrapped entries first and then inline ones; it is
        // never null, it is empty when neither list was parsed, and changing it does not touch the
        // fields.
        List<Call> calls = new ArrayList<>();
        if (callList != null) {
            calls.addAll(callList);
        }
        if (call != null) {
            calls.addAll(call);
        }
        return calls;
    }

    public void setCalls(List<Call> calls) {
        this.callList = calls;
        // Clearing the inline list makes getCalls return exactly the given calls afterwards.
        this.call = null;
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
                ", hookStatus='" + hookStatus + '\'' +
                ", calls=" + getCalls() +
                ", conference=" + conference +
                '}';
    }
}
