/*
 * Reads the single active flag of this element as text; a missing element leaves it null, and
 * unknown children are ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AnonymousCallRejection", strict = false)
public class AnonymousCallRejectionModel {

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
        return "AnonymousCallRejectionModel{" +
                "active='" + active + '\'' +
                '}';
    }
}
