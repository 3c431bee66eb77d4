package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.callsubscriptionevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI call subscription / redirected event: <xsi:Event>..<xsi:targetId/><xsi:eventData xsi1:type="xsi:CallSubscriptionEvent">..</xsi:eventData></xsi:Event>
 */
@Root(name = "Event", strict = false)
public class CallSubscriptionEventsModel {

    @Element(name = "userId", required = false)
    private String userId;

    @Element(name = "targetId", required = false)
    private String targetId;

    @Element(name = "eventData", required = false)
    private EventData eventData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /*
     * The target of the event when it is not the subscribed user itself; null for the user's own calls
     * (the subscription targets the user, so BroadWorks normally sends targetId == userId).
     */
    public String getTargetId() {
        if (targetId == null || targetId.isEmpty() || targetId.equalsIgnoreCase(userId)) {
            return null;
        }
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public EventData getEventData() {
        return eventData;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        return "CallSubscriptionEventsModel{" +
                "userId='" + userId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", eventData=" + eventData +
                '}';
    }
}
