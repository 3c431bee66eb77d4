/*
 * Reads an address element's text and its optional countryCode attribute.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/*
 * XSI redirect address: <address countryCode="..">tel:+..</address>
 */
@Root(name = "address", strict = false)
public class Address {

    @Attribute(name = "countryCode", required = false)
    private String countryCode;

    @Text(required = false)
    private String address;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAddress() {
        // Removes every "tel:" occurrence and trims, storing the result back, e.g. "tel:+15551234"
        // becomes "+15551234"; toString returns the stripped text only after this getter has run.
        if (address != null && address.contains("tel:")) {
            address = address.replace("tel:", "").trim();
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
