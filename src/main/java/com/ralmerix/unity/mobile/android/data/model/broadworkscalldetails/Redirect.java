/*
 * Optional redirect details of a call: a reason and a redirect time kept as raw element text, plus
 * a nested address object. Unknown child elements are ignored because strict is false, and absent
 * ones leave their field null.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Redirect", strict = false)
public class Redirect {

    @Element(name = "reason", required = false)
    private String reason;

    /**
     * Unlike Endpoint and RemoteParty, the address here is a nested element object rather than a
     * string, so no tel: stripping happens in this class.
     */
    @Element(name = "address", required = false)
    private Address address;

    @Element(name = "redirectTime", required = false)
    private String redirectTime;


    public Redirect() {
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getRedirectTime() {
        return redirectTime;
    }

    public void setRedirectTime(String redirectTime) {
        this.redirectTime = redirectTime;
    }

    @Override
    public String toString() {
        return "Redirect{" +
                "reason='" + reason + '\'' +
                ", address=" + address +
                ", redirectTime='" + redirectTime + '\'' +
                '}';
    }
}
