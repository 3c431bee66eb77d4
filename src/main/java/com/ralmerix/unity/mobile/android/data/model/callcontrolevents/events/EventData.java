/*
 * Maps an XML element with an optional type attribute and an optional personality child element
 * into a plain bean. The root is non-strict, so any other attributes or children in the input are
 * skipped rather than making the read fail.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.events;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EventData {

    @Attribute(required = false)
    private String type;

    @Element(required = false)
    private String personality;

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "EventData{" +
                "type='" + type + '\'' +
                ", personality='" + personality + '\'' +
                '}';
    }
}
