/*
 * Maps a SOAP fault's code and message from Body/Fault inside the envelope, and also serves as a
 * plain holder when filled through setters.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * Salesforce SOAP fault: Envelope/Body/Fault/{faultcode, faultstring}, e.g. faultcode "sf:INVALID_SESSION_ID".
 * Also built locally (network failure) with only a faultstring.
 */
@Root(name = "Envelope", strict = false)
public class ApiFault {

    /**
     * Starts as the empty string, so an instance made with new and given no code still has one.
     */
    @Path("Body/Fault")
    @Element(name = "faultcode", required = false)
    private String faultcode = "";

    @Path("Body/Fault")
    @Element(name = "faultstring", required = false)
    private String faultstring;

    /**
     * Maps null to the empty string, for example after setFaultcode(null), so callers can use
     * equals or contains on the result without a null check; getFaultstring has no such guard.
     */
    public String getFaultcode() {
        return faultcode != null ? faultcode : "";
    }

    public void setFaultcode(String faultcode) {
        this.faultcode = faultcode;
    }

    public String getFaultstring() {
        return faultstring;
    }

    public void setFaultstring(String faultstring) {
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "ApiFault{" +
                "faultcode='" + faultcode + '\'' +
                ", faultstring='" + faultstring + '\'' +
                '}';
    }
}
