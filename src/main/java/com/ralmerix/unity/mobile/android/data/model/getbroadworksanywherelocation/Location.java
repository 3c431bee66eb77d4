/*
 * Simple XML binding for one location element with phoneNumber, description and active as optional
 * text.
 */
package com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "location", strict = false)
public class Location {

    @Element(name = "phoneNumber", required = false)
    private String phoneNumber;

    @Element(name = "description", required = false)
    private String description;

    /**
     * active is text here, while LocationStatus.active is a boolean, so copying between them needs
     * a string-to-boolean step.
     */
    @Element(name = "active", required = false)
    private String active;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getActive() {
        return active;
    }
}
