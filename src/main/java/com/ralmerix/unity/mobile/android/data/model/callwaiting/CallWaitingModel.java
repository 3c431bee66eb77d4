/*
 * Reads the call waiting setting element, keeping only its active flag.
 */
package com.ralmerix.unity.mobile.android.data.model.callwaiting;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CallWaiting", strict = false)
public class CallWaitingModel {

    /**
     * Stored as the element's text, not a boolean; callers compare the string themselves, and it
     * is null when the element is absent.
     */
    @Element(name = "active", required = false)
    private String active;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return "CallWaitingModel{" +
                "active='" + active + '\'' +
                '}';
    }
}
