/*
 * Simple XML reads only the active element of a CallingLineIDDeliveryBlocking document, as text
 * that is null if absent.
 */
package com.ralmerix.unity.mobile.android.data.model.hidephonenumber;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CallingLineIDDeliveryBlocking", strict = false)
public class HidePhoneNumberModel {

    @Element(name = "active", required = false)
    private String active;

    public String getActive() {
        return active;
    }
}
