/*
 * Maps an endpoint that may carry either address element and hands callers one tel-free number.
 */
package com.ralmerix.unity.mobile.android.data.model.callconference;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * XSI conference endpoint: <endpoint><addressOfRecord>..</addressOfRecord></endpoint>
 * (call endpoints carry <address> instead; either is returned by getAddress()).
 */
@Root(name = "endpoint", strict = false)
public class Endpoint {

    @Element(name = "address", required = false)
    private String address;

    @Element(name = "addressOfRecord", required = false)
    private String addressOfRecord;

    public String getAddress() {
        // address wins when both are set.
        String value = address != null ? address : addressOfRecord;
        if (value != null && value.contains("tel:")) {
            // "tel:" is stripped from a local copy, so both fields keep their raw text; e.g.
            // addressOfRecord "tel:+4912" with address null gives "+4912".
            value = value.replace("tel:", "").trim();
        }
        return value;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressOfRecord() {
        return addressOfRecord;
    }

    public void setAddressOfRecord(String addressOfRecord) {
        this.addressOfRecord = addressOfRecord;
    }

    @Override
    public String toString() {
        // toString shows the chosen, stripped value rather than either raw field.
        return "Endpoint{" +
                "address='" + getAddress() + '\'' +
                '}';
    }
}
