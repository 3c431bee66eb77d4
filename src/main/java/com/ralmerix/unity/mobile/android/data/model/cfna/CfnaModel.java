/*
 * Maps the CfnaModel XML root into three optional text fields: active, forwardToPhoneNumber and
 * numberOfRings. None is converted here, so numberOfRings stays a string and callers must parse it
 * and handle a null or non-numeric value themselves. Strict root mode means an unknown child
 * element fails the read.
 */
package com.ralmerix.unity.mobile.android.data.model.cfna;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CfnaModel")
public class CfnaModel {

    @Element(name = "active", required = false)
    private String active;

    @Element(name = "forwardToPhoneNumber", required = false)
    private String forwardToPhoneNumber;

    /**
     * Kept as text, and a missing element leaves it null.
     */
    @Element(name = "numberOfRings", required = false)
    private String numberOfRings;

    public String getForwardToPhoneNumber() {
        return forwardToPhoneNumber;
    }

    public void setForwardToPhoneNumber(String forwardToPhoneNumber) {
        this.forwardToPhoneNumber = forwardToPhoneNumber;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }



    public String getNumberOfRings() {
        return numberOfRings;
    }

    public void setNumberOfRings(String numberOfRings) {
        this.numberOfRings = numberOfRings;
    }

    @Override
    public String toString() {
        return "CfnaModel{" +
                "active='" + active + '\'' +
                ", forwardToPhoneNumber='" + forwardToPhoneNumber + '\'' +
                ", numberOfRings='" + numberOfRings + '\'' +
                '}';
    }
}
