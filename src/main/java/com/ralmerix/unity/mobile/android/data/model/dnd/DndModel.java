/*
 * Maps an XML document rooted at DndModel onto two optional text values, active and ringSplash,
 * stored as read without any parsing.
 */
package com.ralmerix.unity.mobile.android.data.model.dnd;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict is left at its default here, so a child element with no matching field makes the XML
 * reader reject the document.
 */
@Root(name = "DndModel")
public class DndModel {

    @Element(name = "active", required = false)
    private String active;

    @Element(name = "ringSplash", required = false)
    private String ringSplash;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getRingSplash() {
        return ringSplash;
    }

    public void setRingSplash(String ringSplash) {
        this.ringSplash = ringSplash;
    }

    @Override
    public String toString() {
        return "DndModel{" +
                "active='" + active + '\'' +
                ", ringSplash='" + ringSplash + '\'' +
                '}';
    }
}
