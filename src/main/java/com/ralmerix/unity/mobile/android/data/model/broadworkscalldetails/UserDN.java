/*
 * Reads the text content and optional countryCode attribute of a userDN element.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/*
 * XSI <userDN countryCode="..">tel:+..;ext=..</userDN>
 */
@Root(name = "userDN", strict = false)
public class UserDN {

    @Attribute(name = "countryCode", required = false)
    private String countryCode;

    @Text(required = false)
    private String value;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getValue() {
        // Returned exactly as parsed; unlike Address, any "tel:" prefix or ";ext=" part stays in
        // the value.
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the bare value, so it is null when the element had no text.
        return value;
    }
}
