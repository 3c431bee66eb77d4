/*
 * Maps the subscription reply onto two text fields with plain accessors; strict = false makes the
 * parser skip elements and attributes that have no field.
 */
package com.ralmerix.unity.mobile.android.data.model.advancecallsubscription;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI-Events answer to the "Advanced Call" subscription POST/PUT:
 * <Subscription xmlns="http://schema.broadsoft.com/xsi"><subscriptionId>..</subscriptionId><expires>..</expires></Subscription>
 */
@Root(name = "Subscription", strict = false)
public class AdvanceCallSubscriptionModel {

    @Element(name = "subscriptionId", required = false)
    private String subscriptionId;

    /**
     * Kept as the raw element text and null when absent; any conversion to a number or time is
     * left to callers.
     */
    @Element(name = "expires", required = false)
    private String expires;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    @Override
    public String toString() {
        return "AdvanceCallSubscriptionModel{" +
                "subscriptionId='" + subscriptionId + '\'' +
                ", expires='" + expires + '\'' +
                '}';
    }
}
