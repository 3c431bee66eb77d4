/*
 * Maps the CfaModel XML root into three optional text fields: active, ringSplash and
 * forwardToPhoneNumber. Values are stored exactly as read, with no conversion to booleans or
 * numbers, so callers must parse them. Any absent element leaves its field null. The root is
 * strict, so an unknown child element fails the read.
 */
package com.ralmerix.unity.mobile.android.data.model.cfa;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CfaModel")
public class CfaModel {

    @Element(name = "active", required = false)
    private String active;

    @Element(name = "ringSplash", required = false)
    private String ringSplash;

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


    public String getRingSplash() {
        return ringSplash;
    }

    public void setRingSplash(String ringSplash) {
        this.ringSplash = ringSplash;
    }

    @Override
    public String toString() {
        return "CfaModel{" +
                "active='" + active + '\'' +
                ", ringSplash='" + ringSplash + '\'' +
                ", forwardToPhoneNumber='" + forwardToPhoneNumber + '\'' +
                '}';
    }
}
