/*
 * Optional address element of a call endpoint, with any tel: prefix removed on read and on write.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Endpoint {

    @Element(required = false)
    private String address;

    public Endpoint() {
    }

    /**
     * Parsing sets the field directly, so the raw text may still hold tel:. The first read strips
     * it and stores the result, so tel:+15551234 becomes +15551234; trimming happens only when
     * tel: was present.
     */
    public String getAddress() {
        if (address != null) {
            if(address.contains("tel:")) {
                address = address.replace("tel:", "").trim();
            }
        }

        return address;
    }

    public void setAddress(String address) {
        String cleanAddressTemp = address;
        if(address!=null) {
            if(address.contains("tel:")) {
                cleanAddressTemp = address.replace("tel:", "").trim();
            }
        }

        this.address = cleanAddressTemp;
    }

    @Override
    public String toString() {
        return "Endpoint{" +
                "address='" + address + '\'' +
                '}';
    }
}
