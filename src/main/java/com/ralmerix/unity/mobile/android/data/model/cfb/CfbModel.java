/*
 * Maps the CfbModel XML root into two optional text fields, active and forwardToPhoneNumber,
 * stored as read without parsing. A missing element leaves its field null. An unknown child fails
 * the read because the root uses Simple XML's default strict mode.
 */
package com.ralmerix.unity.mobile.android.data.model.cfb;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CfbModel")
public class CfbModel {

    @Element(name = "active", required = false)
    private String active;

    @Element(name = "forwardToPhoneNumber", required = false)
    private String forwardToPhoneNumber;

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

    @Override
    public String toString() {
        return "CfbModel{" +
                "active='" + active + '\'' +
                ", forwardToPhoneNumber='" + forwardToPhoneNumber + '\'' +
                '}';
    }
}
